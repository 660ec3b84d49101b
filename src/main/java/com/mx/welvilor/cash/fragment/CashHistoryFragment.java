/*
 * Shows the user's cash history as one card per month in a paged list. loadHistory asks the server
 * for ten records after nextCursor. On success it appends them to historyList, stores the returned
 * cursor, and has refreshList regroup every record loaded so far into CashHistoryCardList items
 * for the MultiTypeAdapter. Scrolling to the end calls onLoadMore, which loads the next page.
 * onViewCreated and reload clear the list and the cursor first, so paging starts again from the
 * first page; pull-to-refresh is turned off.
 */
package com.mx.welvilor.cash.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.cash.history.CashHistoryCardBinder;
import com.mx.welvilor.cash.bean.CashHistory;
import com.mx.welvilor.cash.bean.CashHistoryCardList;
import com.mx.welvilor.cash.bean.CashHistoryList;
import com.mx.welvilor.cash.bind.FormatUtils;
import com.mx.welvilor.list.MxRecyclerView;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.SpacingItemDecoration;
import com.next.innovation.takatak.lite.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

public class CashHistoryFragment extends Fragment implements MxRecyclerView.OnActionListener {

    private View emptyView;
    private MxRecyclerView recyclerView;
    private MultiTypeAdapter historyAdapter;
    /**
     * Holds the records from every page loaded so far; refreshList rebuilds all cards from it, so
     * clear it together with nextCursor or pages will be duplicated or skipped.
     */
    private List<CashHistory> historyList = new ArrayList<>();
    /**
     * Cursor sent with the next request; "" asks for the first page, and after each success it
     * holds the server's result.next.
     */
    private String nextCursor;

    public static CashHistoryFragment newInstance() {
        return new CashHistoryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cash_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        historyList.clear();
        nextCursor = "";

        initViews(view);
        loadHistory();
    }


    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.cash_history_recycler_view);
        emptyView = view.findViewById(R.id.empty_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh stays off, which is why onRefresh is empty; only load-more paging is
        // used.
        recyclerView.setRefreshEnable(false);
        recyclerView.setOnActionListener(this);

        historyAdapter = new MultiTypeAdapter();
        historyAdapter.register(CashHistoryCardList.class, new CashHistoryCardBinder());
        recyclerView.setAdapter(historyAdapter);

        int top = getResources().getDimensionPixelOffset(R.dimen.dp36);
        // Spacing decoration built from the dp36 dimension, with every other spacing argument
        // zero.
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0, 0, top, 0, 0));
    }


    /**
     * Restarts paging from the first page. Old cards stay in the adapter until the first response
     * arrives; if that page is empty, the check in onSuccess still calls refreshList, which clears
     * them.
     */
    public void reload() {
        historyList.clear();
        nextCursor = "";
        loadHistory();
    }


    /**
     * Requests a page of 10 records. The response may arrive after the fragment has left the
     * screen, so both callbacks touch views only behind the alive/added check.
     */
    private void loadHistory() {
        WelvilorApi.getCashHistory(nextCursor, 10, new BaseResultHandler<CashHistoryList>() {
            @Override
            public void onSuccess(CashHistoryList result) {
                // Views are touched only while the activity is alive and isAdded() holds.
                if (ScreenUtils2.isActivityAlive(getActivity()) && isAdded()) {

                    // Load-on-scroll stays on only while the server returns a non-empty next
                    // cursor, so onLoadMore stops firing after the last page.
                    recyclerView.setLoadOnScroll(!TextUtils.isEmpty(result.next));
                    nextCursor = result.next;

                    // Rebuilds the cards when this page brought records or cards are already
                    // shown. A first page with no records and no cards only shows the empty view
                    // and leaves the adapter as it is.
                    if (!CollectionUtils.isEmpty(result.list) || !CollectionUtils.isEmpty(historyAdapter.getItems())) {
                        if (result.list != null) {
                            historyList.addAll(result.list);
                        }
                        refreshList();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    recyclerView.showLoadMoreFooter(true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (ScreenUtils2.isActivityAlive(getActivity()) && isAdded()) {
                    // A failed page stops paging and hides the footer; cards already shown stay,
                    // and the empty view appears only if there are none.
                    recyclerView.setLoadOnScroll(false);
                    recyclerView.showLoadMoreFooter(false);

                    if (CollectionUtils.isEmpty(historyAdapter.getItems())) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Groups records by formatted month in list order. The LinkedHashMap keeps the order in which
     * months first appear, so records from Mar, Mar, Feb give two cards: Mar with 2 records, then
     * Feb with 1. A later record from an earlier month joins that month's card instead of starting
     * a new one.
     */
    private void refreshList() {
        Map<String, ArrayList<CashHistory>> tempMap = new LinkedHashMap<>();
        for (CashHistory history : historyList) {
            String time = FormatUtils.formatMonthYear(history.ts);
            ArrayList<CashHistory> list = tempMap.get(time);
            if (list == null) {
                list = new ArrayList<>();
                tempMap.put(time, list);
            }
            list.add(history);
        }

        List<CashHistoryCardList> cardList = new ArrayList<>();
        for (Map.Entry<String, ArrayList<CashHistory>> entry : tempMap.entrySet()) {
            cardList.add(new CashHistoryCardList(entry.getKey(), entry.getValue()));
        }

        // With no cards the adapter gets an empty list and the empty view is shown; otherwise the
        // empty view is hidden.
        boolean empty = cardList.size() == 0;
        if (empty) {
            historyAdapter.setItems(new ArrayList<>());
        } else {
            historyAdapter.setItems(new ArrayList<>(cardList));
        }
        historyAdapter.notifyDataSetChanged();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Fetches the page after the stored nextCursor; it runs only while load-on-scroll is enabled.
     */
    @Override
    public void onLoadMore() {
        loadHistory();
    }
}
