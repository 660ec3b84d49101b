/*
 * A RecyclerView with pull-to-refresh and bottom load-more, both reported through one
 * OnActionListener. Refresh runs through a SwipeRefreshLayout that is either the existing parent
 * or a new one swapped into the parent's child slot when setOnActionListener is called, so refresh
 * is wired only if the view already has a parent by then. Load-more appends or updates a
 * LoadMoreState footer as the last item of a MultiTypeAdapter when scrolling reaches the bottom,
 * and the loading flag stays set until hideLoadMoreFooter clears it. The loading, loadOnScroll and
 * refreshEnabled flags decide which of the refresh and footer methods act.
 */
package com.mx.welvilor.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mx.welvilor.list.loadmore.LoadMoreState;
import com.mx.welvilor.list.loadmore.LoadMoreViewBinder;
import com.mx.welvilor.utils.ScreenUtils2;

import java.util.List;

import com.next.innovation.takatak.lite.R;
import me.drakeet.multitype.MultiTypeAdapter;

public class MxRecyclerView extends RecyclerView implements LoadMoreViewBinder.OnRetryListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private OnActionListener listener;

    private SpanSizeProvider spanSizeProvider;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;

    private boolean noMoreViewEnabled = false;
    private String noMoreViewText;

    private boolean loading = false;
    private boolean loadOnScroll = true;

    public MxRecyclerView(final Context context) {
        this(context, null);
    }

    public MxRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MxRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxRecyclerView, defStyleAttr, 0);
        // Attributes fill in the refresh, load-more, no-more-view and footer text settings; an
        // empty footer text falls back to reached_end.
        refreshEnabled = typedArray.getBoolean(R.styleable.MxRecyclerView_refreshEnable, true);
        loadMoreEnabled = typedArray.getBoolean(R.styleable.MxRecyclerView_loadMoreEnable, true);
        noMoreViewEnabled = typedArray.getBoolean(R.styleable.MxRecyclerView_noMoreViewEnable, false);
        noMoreViewText = typedArray.getString(R.styleable.MxRecyclerView_noMoreViewText);
        if (TextUtils.isEmpty(noMoreViewText)) {
            noMoreViewText = context.getString(R.string.reached_end);
        }
        typedArray.recycle();
        addOnScrollListener(new GlideScrollListener());

        setOnFlingListener(new GlideFlingListener(this));
    }

    public void setNoMoreViewEnable(final boolean noMoreViewEnable) {
        noMoreViewEnabled = noMoreViewEnable;
    }

    public void setLoadMoreEnable(final boolean loadMoreEnable) {
        loadMoreEnabled = loadMoreEnable;
    }

    public void setNoMoreViewText(final String text) {
        noMoreViewText = text;
    }

    /**
     * The first call that finds a parent sets up the SwipeRefreshLayout, and later calls reuse it
     * and only re-register the refresh callback and enabled state. The callback reads the listener
     * field when it fires, so replacing the listener takes effect without rewiring.
     */
    public void setOnActionListener(final OnActionListener listener) {
        this.listener = listener;
        if (swipeRefreshLayout == null) {
            ensureSwipeRefreshLayout();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (MxRecyclerView.this.listener != null) {
                    MxRecyclerView.this.listener.onRefresh();
                }
            });
            // Applies the stored refreshEnabled, which setRefreshEnable may have changed before
            // the layout existed.
            swipeRefreshLayout.setEnabled(refreshEnabled);
        }
    }

    /**
     * A SwipeRefreshLayout parent is reused. Otherwise a new one, with a 33dp progress offset and
     * a 64dp pull distance, takes this view's layout params and its index in the parent, and this
     * view becomes its only child. A parent that is not a ViewGroup throws, and with no parent
     * nothing is created.
     */
    private void ensureSwipeRefreshLayout() {
        if (getParent() != null) {
            if (getParent() instanceof SwipeRefreshLayout) {
                swipeRefreshLayout = (SwipeRefreshLayout) getParent();
            } else if (getParent() instanceof ViewGroup) {
                final SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(getContext());
                swipeRefreshLayout.setProgressViewOffset(false, 0, ScreenUtils2.dpToPx(33));
                swipeRefreshLayout.setDistanceToTriggerSync(ScreenUtils2.dpToPx(64));
                if (getLayoutParams() != null) {
                    swipeRefreshLayout.setLayoutParams(getLayoutParams());
                }
                final ViewGroup parent = (ViewGroup) getParent();
                // After the swap, the child at index i is the new layout, so the loop cannot match
                // this view again.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) == MxRecyclerView.this) {
                        parent.removeViewAt(i);
                        swipeRefreshLayout.addView(MxRecyclerView.this);
                        parent.addView(swipeRefreshLayout, i);
                    }
                }
                this.swipeRefreshLayout = swipeRefreshLayout;
            } else {
                throw new RuntimeException("You must attach this RecyclerView to a ViewGroup!!");
            }
        }
        // Runs for a reused layout as well as a new one, so this default colour replaces any
        // scheme already set on an existing parent.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setColorSchemeResources(R.color.red);
        }
    }

    public void setRecyclerViewSpanSizeProvider(SpanSizeProvider spanSizeProvider) {
        this.spanSizeProvider = spanSizeProvider;
    }

    /**
     * Both colour setters do nothing until the SwipeRefreshLayout exists, so call them after
     * setOnActionListener has found a parent.
     */
    public void setProgressBackgroundColorSchemeColor(int color) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(color);
        }
    }

    public void setColorSchemeResources(int... colorResIds) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(colorResIds);
        }
    }

    /**
     * Besides the flags, it is skipped while the refresh spinner is showing, when the adapter is
     * missing or is not a MultiTypeAdapter, and when there are no items yet.
     */
    private void triggerLoadMore() {
        if (loadMoreEnabled && !loading && loadOnScroll) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                // it's refreshing now.
                return;
            }

            final Adapter rawAdapter = getAdapter();
            if (!(rawAdapter instanceof MultiTypeAdapter)) {
                // there is no adapter, or it is not a MultiTypeAdapter.
                return;
            }
            final MultiTypeAdapter adapter = (MultiTypeAdapter) rawAdapter;

            final List items = adapter.getItems();
            if (items.isEmpty()) {
                // there is no data yet.
                return;
            }
            // Stays true until hideLoadMoreFooter runs. Until then it blocks further triggers and
            // startRefreshing, and showLoadMoreFooter does nothing.
            loading = true;
            boolean exists = true;
            // Only the last item is checked. A new footer added to [a, b, c] lands at index 3 with
            // notifyItemInserted(3); an existing one at index 2 is set to loading with
            // notifyItemChanged(2).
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
            if (loadOnScroll) {
                // Posting runs onLoadMore on a later main-thread message, after this scroll
                // callback has returned.
                post(() -> {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                });
            }
        }
    }

    /**
     * Switching scroll loading either way also ends a load in progress, clearing loading and
     * removing the footer.
     */
    public void setLoadOnScroll(boolean loadOnScroll) {
        this.loadOnScroll = loadOnScroll;
        hideLoadMoreFooter();
    }

    @Override
    public void onRetry() {
        triggerLoadMore();
    }

    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears loading before checking the adapter, so the flag is reset even with no adapter or
     * items. The footer is removed only if it is still the last item: [a, b, footer] loses index 2
     * and notifyItemRemoved(2) is sent.
     */
    public void hideLoadMoreFooter() {
        if (loadMoreEnabled && loading) {
            loading = false;
            final MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
            if (adapter == null) {
                // there is no adapter.
                return;
            }

            final List<?> items = adapter.getItems();
            if (items.isEmpty()) {
                // there is no data yet.
                return;
            }
            final int position = items.size() - 1;
            final Object footerItem = items.get(position);
            if (footerItem instanceof LoadMoreState) {
                items.remove(position);
                adapter.notifyItemRemoved(position);
            }
        }
    }

    /**
     * Acts only when no load is in flight, so after a load hideLoadMoreFooter must run first. With
     * loadOnScroll on, a true hasMore sets state 0 and a false one sets STATE_FAILED; with it off,
     * the footer gets STATE_TEXT if the no-more view is enabled and state 0 otherwise.
     */
    public void showLoadMoreFooter(final boolean hasMore) {
        if (loadMoreEnabled && !loading) {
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
            boolean exists = true;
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
            if (loadOnScroll) {
                state.setState(hasMore ? 0 : LoadMoreState.STATE_FAILED);
            } else {
                state.setState(noMoreViewEnabled ? LoadMoreState.STATE_TEXT : 0);
            }
            if (exists) {
                adapter.notifyItemChanged(items.size() - 1);
            } else {
                adapter.notifyItemInserted(items.size() - 1);
            }
            // If the footer change is still pending in the adapter, a layout is requested on the
            // next message so the change gets laid out.
            post(() -> {
                if (MxRecyclerView.this.hasPendingAdapterUpdates()) {
                    MxRecyclerView.this.requestLayout();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Both scroll callbacks trigger at the bottom, and the loading flag stops repeated calls
        // from starting more loads.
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
        // Registering the footer binder before attaching lets LoadMoreState items bind from the
        // first layout. Any other adapter is still attached, after an error log.
        if (adapter instanceof MultiTypeAdapter) {
            ((MultiTypeAdapter) adapter).register(LoadMoreState.class, new LoadMoreViewBinder(this));
        } else {
            Log.e(MxRecyclerView.class.getSimpleName(), "The MxRecyclerView only support MultiTypeAdapter");
        }

        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            // Read on each call. With 3 spans, a LoadMoreState at a valid position returns 3 so
            // the footer fills the row; other positions use the provider or 1.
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

    /**
     * The value is kept so that setOnActionListener can apply it if the SwipeRefreshLayout is
     * created later.
     */
    public void setRefreshEnable(final boolean refreshEnable) {
        refreshEnabled = refreshEnable;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(refreshEnable);
        }
    }

    /**
     * Starts a refresh from code only when refresh is enabled, no load is in flight, the layout
     * exists and it is not already refreshing. setRefreshing(true) does not fire the
     * OnRefreshListener, so onRefresh is called directly here. loadOnScroll is switched back on,
     * and a trailing footer's state is reset to 0 in place.
     */
    public void startRefreshing() {
        if (refreshEnabled && !loading && swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            loadOnScroll = true;
            swipeRefreshLayout.setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }

            final MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
            if (adapter == null) {
                // there is no adapter.
                return;
            }

            final List<?> items = adapter.getItems();
            if (items.isEmpty()) {
                // there is no data yet.
                return;
            }
            final int position = items.size() - 1;
            final Object footerItem = items.get(position);
            if (footerItem instanceof LoadMoreState) {
                final LoadMoreState loadMoreState = (LoadMoreState) footerItem;
                if (loadMoreState.getState() != 0) {
                    loadMoreState.setState(0);
                }
            }
        }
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

    /**
     * onRefresh comes from a pull or from startRefreshing; onLoadMore comes from a bottom-of-list
     * trigger or a footer retry.
     */
    public interface OnActionListener {
        void onRefresh();
        void onLoadMore();
    }
}
