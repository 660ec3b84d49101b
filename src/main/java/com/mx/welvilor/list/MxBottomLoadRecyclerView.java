/*
 * A RecyclerView that asks for more data whenever it can no longer scroll down, and shows progress
 * as a LoadMoreState item appended to the end of a MultiTypeAdapter's item list. setAdapter
 * registers the binder for that footer type. triggerLoadMore adds or updates the footer and posts
 * OnLoadMoreListener.onLoadMore, and onRetry from the footer's binder goes down the same path. In
 * a grid the footer spans the full row, and other items take their size from an optional
 * SpanSizeProvider. Glide scroll and fling listeners are attached at construction.
 */
package com.mx.welvilor.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.list.loadmore.LoadMoreState;
import com.mx.welvilor.list.loadmore.LoadMoreViewBinder;

import java.util.List;

import com.next.innovation.takatak.lite.R;
import me.drakeet.multitype.MultiTypeAdapter;

public class MxBottomLoadRecyclerView extends RecyclerView implements LoadMoreViewBinder.OnRetryListener {

    private OnLoadMoreListener listener;

    private SpanSizeProvider spanSizeProvider;

    private boolean loadMoreEnabled = true;
    private String noMoreViewText;
    private boolean loading = false;
    private boolean autoLoadEnabled = true;

    public MxBottomLoadRecyclerView(final Context context) {
        this(context, null);
    }

    public MxBottomLoadRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MxBottomLoadRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Reads the MxRecyclerView styleable attributes; load-more defaults to on, and a missing
        // or empty footer text falls back to the reached_end string.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxRecyclerView, defStyleAttr, 0);
        loadMoreEnabled = typedArray.getBoolean(R.styleable.MxRecyclerView_loadMoreEnable, true);
        typedArray.getBoolean(R.styleable.MxRecyclerView_noMoreViewEnable, false);
        noMoreViewText = typedArray.getString(R.styleable.MxRecyclerView_noMoreViewText);
        if (TextUtils.isEmpty(noMoreViewText)) {
            noMoreViewText = context.getString(R.string.reached_end);
        }
        typedArray.recycle();
        addOnScrollListener(new GlideScrollListener());

        setOnFlingListener(new GlideFlingListener(this));
    }

    public void setNoMoreViewEnable(final boolean noMoreViewEnable) {
    }

    public void setLoadMoreEnable(final boolean loadMoreEnable) {
        loadMoreEnabled = loadMoreEnable;
    }

    public void setNoMoreViewText(final String text) {
        noMoreViewText = text;
    }

    public void setOnActionListener(final OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setRecyclerViewSpanSizeProvider(SpanSizeProvider spanSizeProvider) {
        this.spanSizeProvider = spanSizeProvider;
    }

    /**
     * Runs only while load-more and auto-load are on and no load is in flight. It also needs a
     * non-empty item list, since the footer is placed after existing data.
     */
    private void triggerLoadMore() {
        if (loadMoreEnabled && !loading && autoLoadEnabled) {
            final MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
            if (adapter == null) {
                // there is no adapter.
                return;
            }

            final List items = adapter.getItems();
            if (items.isEmpty()) {
                // there is no data yet.
                return;
            }
            // Set before the listener is called, so the repeated onScrolled and
            // onScrollStateChanged calls at the bottom do not start a second load.
            loading = true;
            boolean exists = true;
            // Only the last item is checked for a footer. For items [a, b, c] a new footer goes in
            // at index 3 and notifyItemInserted(3) is sent; for [a, b, footer] the existing one is
            // switched to loading with notifyItemChanged(2).
            final Object footerItem = items.get(items.size() - 1);
            LoadMoreState state;
            if (footerItem instanceof LoadMoreState) {
                state = (LoadMoreState) footerItem;
            } else {
                state = new LoadMoreState();
                state.setText(noMoreViewText);
                items.add(state);
                exists = false;
            }
            state.setState(LoadMoreState.STATE_LOADING);
            if (exists) {
                adapter.notifyItemChanged(items.size() - 1);
            } else {
                adapter.notifyItemInserted(items.size() - 1);
            }
            if (autoLoadEnabled) {
                // post delays onLoadMore to a later main-thread message, so the listener runs
                // after this scroll callback returns rather than inside it.
                post(() -> {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                });
            }
        }
    }

    @Override
    public void onRetry() {
        triggerLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // canScrollVertically(1) is false at the bottom of the list, or when the content does not
        // fill the view.
        if (!canScrollVertically(1)) {
            triggerLoadMore();

        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!canScrollVertically(1)) {
            triggerLoadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The footer binder is registered before the adapter is attached, so LoadMoreState items
        // can be bound from the first layout.
        if (adapter instanceof MultiTypeAdapter) {
            ((MultiTypeAdapter) adapter).register(LoadMoreState.class, new LoadMoreViewBinder(this));
        }

        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            // The lookup reads the adapter on each call, so it still holds when the adapter or its
            // items change after the layout manager is set. With 3 spans, a LoadMoreState at a
            // valid position returns 3, and any other item returns the provider's value or 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
                    if (adapter == null) {
                        // there is no adapter.
                        return 1;
                    }
                    final List<?> items = adapter.getItems();
                    final int itemCount = items.size();
                    final int spanCount = gridLayoutManager.getSpanCount();
                    if (position >= 0 && position < itemCount) {
                        final Object footerItem = items.get(position);
                        if (footerItem instanceof LoadMoreState) {
                            return spanCount;
                        }
                    }
                    if (spanSizeProvider != null) {
                        return spanSizeProvider.getSpanSize(position);
                    }
                    return 1;
                }
            });
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface SpanSizeProvider {

        /**
         * Returns the number of span occupied by the item at <code>position</code>.
         *
         * @param position The adapter position of the item
         * @return The number of spans occupied by the item at the provided position
         */
        int getSpanSize(int position);
    }
}
