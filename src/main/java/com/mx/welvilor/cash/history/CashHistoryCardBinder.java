/*
 * Binds a CashHistoryCardList as a card: a date title over a nested vertical list of CashHistory
 * rows drawn by CashHistoryBinder. Each view holder owns its own MultiTypeAdapter. On bind, the
 * holder swaps in the card's entries and runs DiffUtil between the adapter's previous list and the
 * new one. The diff treats no two items as the same entry, so updates come out as removals and
 * insertions.
 */
package com.mx.welvilor.cash.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mx.welvilor.cash.bean.CashHistory;
import com.mx.welvilor.cash.bean.CashHistoryCardList;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.SpacingItemDecoration;
import com.next.innovation.takatak.lite.R;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

public class CashHistoryCardBinder extends ItemViewBinder<CashHistoryCardList, CashHistoryCardBinder.CashHistoryCardViewHolder> {
    @Override
    protected CashHistoryCardViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CashHistoryCardViewHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull CashHistoryCardViewHolder holder, @NonNull CashHistoryCardList item) {
        holder.bind(item);
    }

    private int getLayoutId() {
        return R.layout.cash_history_card_container;
    }

    class CashHistoryCardViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;
        private final MultiTypeAdapter adapter;
        private TextView dateTitle;
        private Context context;

        public CashHistoryCardViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            dateTitle = itemView.findViewById(R.id.cash_history_date_title);
            recyclerView = itemView.findViewById(R.id.cash_history_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            // Nested scrolling is off, which leaves scrolling to the enclosing list.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            // Change animations are disabled so rebinding a row does not cross-fade. The cast
            // expects a SimpleItemAnimator, which RecyclerView's default animator is.
            if (recyclerView.getItemAnimator() != null) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            adapter = new MultiTypeAdapter();
            recyclerView.setAdapter(adapter);
            // Row spacing comes from the dp8 and dp12 dimensions passed to SpacingItemDecoration.
            int margin = context.getResources().getDimensionPixelOffset(R.dimen.dp8);
            int bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp12);
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, bottomMargin, 0, bottomMargin, 0, bottomMargin, 0, margin));
        }

        public void bind(CashHistoryCardList data) {
            dateTitle.setText(data.getTs());
            adapter.register(CashHistory.class, new CashHistoryBinder());
            // Read before setItems so the diff compares the previous list against the new one.
            List oldList = adapter.getItems();
            // When CollectionUtils reports the cards empty, the previous items stay, and the diff
            // then compares that list with itself.
            if (!CollectionUtils.isEmpty(data.getCards())) {
                adapter.setItems(data.getCards());
            }
            // detectMoves is true, and the result goes only to this holder's adapter.
            DiffUtil.calculateDiff(new CashHistoryDiffCallback(oldList, adapter.getItems()), true).dispatchUpdatesTo(adapter);
        }

        public class CashHistoryDiffCallback extends DiffUtil.Callback {
            public List oldList;

            public List newList;

            public CashHistoryDiffCallback(List oldList, List newList) {
                this.oldList = oldList;
                this.newList = newList;
            }

            @Override
            public int getNewListSize() {
                return newList != null ? newList.size() : 0;
            }

            @Override
            public int getOldListSize() {
                return oldList != null ? oldList.size() : 0;
            }

            /**
             * Returning false makes DiffUtil count every old row as removed and every new row as
             * inserted, even when both lists hold the same objects.
             */
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = oldList.get(oldItemPosition);
                Object newItem = newList.get(newItemPosition);
                // When the two items are not both CashHistory, they match if the new item is an
                // instance of the old item's class.
                if (!(oldItem instanceof CashHistory && newItem instanceof CashHistory)) {
                    return oldItem.getClass().isInstance(newItem);
                }
                CashHistory oldValue = (CashHistory) oldItem;
                CashHistory newValue = (CashHistory) newItem;
                // Two CashHistory entries match when their ts fields compare equal with ==.
                return oldValue.ts == newValue.ts;
            }
        }
    }
}
