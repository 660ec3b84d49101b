/*
 * Hosts a vertical pager of feed items and keeps it filled from an activity-scoped
 * DetailViewModel. Two observers react to loading state and to refresh or load-more results, and
 * more pages are requested near or at the end of the list. An ad item is placed after each page of
 * feeds once the playback placement has an ad ready. Each page change tracks exposure and tells a
 * hosting DetailActivity the current publisher. setFeeds must run before the view is created to
 * seed the first items. onViewCreated wires everything and starts the first load, and
 * onDestroyView undoes the ad, request and pager hooks.
 */
package com.mx.welvilor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mx.welvilor.App;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.adapter.FeedPagerAdapter;
import com.mx.welvilor.command.BaseExoFragment;
import com.mx.welvilor.detail.DetailParams;
import com.mx.welvilor.detail.DetailResult;
import com.mx.welvilor.detail.DetailViewModel;
import com.mx.welvilor.event.LoadMoreFeedsEvent;
import com.mx.welvilor.event.PositionEvent;
import com.mx.welvilor.fragment.DetailFragment;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.home.ResetPublisherEvent;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.PublisherBean;
import com.mx.welvilor.tracking.ExposureTracker;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.view.BallPulseView;
import com.mx.welvilor.view.ReloadLayout;
import com.mx.welvilor.view.VerticalViewPager;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.panel.PanelNativePlacement;
import com.next.innovation.takatak.lite.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DetailParentFragment extends BaseExoFragment implements SwipeRefreshLayout.OnRefreshListener,
        MxAdManager.Releasable, View.OnClickListener, ReloadLayout.ReloadCallback {
    private static final String TAG = DetailParentFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private BallPulseView loadingView;
    private VerticalViewPager viewPager;
    private View topBarView;
    private View guideView;
    private ReloadLayout reloadLayout;
    private FeedPagerAdapter feedAdapter;
    /**
     * Read from the "detail_guide" preference (default true) in onViewCreated; cleared for good
     * once the guide button is tapped.
     */
    private boolean showGuide;
    /**
     * Seed list filled by setFeeds; it sets the start position and the item id for the adapter,
     * while later pages go straight to the adapter.
     */
    private List<FeedItem> feeds = new ArrayList<>();
    /**
     * A fromType of -1 in the params becomes 0; 5 suppresses the follow guide and 21 selects the
     * publisher ad placement.
     */
    private int fromType;
    /**
     * Updated only while the user drags, so it is the page the drag began from; compared against
     * the settled page to spot forward swipes and over-scrolls.
     */
    private int lastSelectedPosition;
    private int pageScrollState;
    private DetailViewModel detailViewModel;
    /**
     * Set when the ad fails to load, cleared when one loads or when an ad position is selected.
     */
    private boolean adFailed;
    private DetailParams params;

    /**
     * Makes the card start position apply only to the first refresh result, so later refreshes
     * keep the user's page.
     */
    private boolean cardPositionApplied = false;

    @Override
    protected View getPaddingTarget() {
        return topBarView;
    }

    @Override
    protected boolean isTransparentStatus() {
        return ScreenUtils2.isHighResolutionDevice();
    }

    /**
     * Returns 0 before the view exists.
     */
    public int getCurrentPosition() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    private AdListener<PanelNativePlacement> adListener;

    /**
     * loadData(true) asks for the next page; its result comes back through feedsObserver with
     * isLoadMore set and is appended.
     */
    public void requestNextPage(boolean showLoading) {
        Logger.debug(TAG, "onLoadMore");
        if (showLoading) {
            showLoading();
        }
        detailViewModel.loadData(true);
    }

    @Override
    public void release() {
        Logger.debug(TAG, "onAdConfigUpdate");
    }

    @Override
    public void onClick(View v) {
        if (!ScreenUtils2.isActivityAlive(getActivity())) {
            return;
        }
        if (v.getId() == R.id.detail_back) {
            // For fromType 27 the current pager index is posted as a PositionEvent before the
            // activity closes.
            if (params.getFromType() == 27) {
                PositionEvent.Companion.post(getCurrentPosition());
            }
            getActivity().finish();
        }
    }

    /**
     * Detaches the ad listener, cancels any request in flight, drops the page listener and
     * releases the adapter's pages.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterAdListener();
        if (detailViewModel != null) detailViewModel.cancelRequest();
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        if (feedAdapter != null) {
            feedAdapter.onRelease();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageShown();
    }

    /**
     * Reads the seed list, not the adapter; returns an empty id for an index out of range or a
     * null item.
     */
    private String getFeedId(int position) {
        String id = "";
        if (position >= 0 && position < feeds.size()) {
            FeedItem item = feeds.get(position);
            if (item != null) {
                id = item.id;
            }
        }
        return id;
    }

    @Override
    public void onRefresh() {
        Logger.debug(TAG, "onRefresh");
        detailViewModel.loadData(false);
    }

    /**
     * Clamps the index into the adapter's range, e.g. with 10 items -1 gives 0 and 12 gives 9;
     * null before the view exists or when the adapter is empty.
     */
    public FeedItem getFeedItem(int position) {
        if (viewPager != null && feedAdapter != null && feedAdapter.getCount() > 0) {
            if (position < 0) {
                position = 0;
            } else if (position >= feedAdapter.getCount()) {
                position = feedAdapter.getCount() - 1;
            }
            return feedAdapter.getItemAt(position);
        }
        return null;
    }

    private VerticalViewPager.OnPageChangeListener pageChangeListener = new VerticalViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only drag events move lastSelectedPosition; a drag on the first page also reports
            // the page as shown.
            if (pageScrollState == VerticalViewPager.SCROLL_STATE_DRAGGING) {
                lastSelectedPosition = position;
                if (position == 0) {
                    reportPageShown();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            Logger.debug(TAG, "onPageSelected position=" + position);
            FeedItem item = getFeedItem(position);
            ExposureTracker.Companion.track(getActivity(), item);
            // Preloads when moving forward onto the fourth item from the end, e.g. with 20 items
            // at position 16, and only if the view model has more.
            if (position > lastSelectedPosition && position == feedAdapter.getCount() - 4) {
                if (detailViewModel.hasMore()) {
                    Logger.debug(TAG, "preload more");
                    requestNextPage(false);
                }
            }
            // an ad slot follows every page of feeds
            int adInterval = 1;
            // With a page size of 10 and an interval of 1, ad positions are 10, 21, 32…; e.g. 21
            // gives (21 - 10) % 11 == 0.
            int adPosition = feedAdapter.getPageSize();
            boolean playAd = false;
            if (position == adPosition) {
                playAd = true;
            } else if (position > adPosition) {
                playAd = (position - adPosition) % (adPosition + adInterval) == 0;
            }
            Logger.debug(TAG, "ad position selected:" + playAd);
            if (adFailed && playAd) {
                adFailed = false;
            }
            notifyPublisherChanged(item);
            // The guide is only ever shown here; hiding it is left to the guide button.
            if (shouldShowFollowGuide(item != null ? item.publisher : null) && guideView != null) {
                guideView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger.debug(TAG, "onPageScrollStateChanged state=" + state);
            pageScrollState = state;
            if (state == VerticalViewPager.SCROLL_STATE_IDLE) {
                reportPageShown();
                int currPos = viewPager.getCurrentItem();
                // Settling on the last item without having changed page means the user pulled past
                // the end: load the next page with the spinner, or toast that this is the last one
                // when there is more than one item.
                if (currPos == lastSelectedPosition && currPos == feedAdapter.getCount() - 1) {
                    if (detailViewModel.hasMore()) {
                        requestNextPage(true);
                    } else {
                        if (feedAdapter.getCount() > 1) {
                            Toast.makeText(BaseApp.getAppContext(), R.string.last_one_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };
    /**
     * true shows the reload layout in its loading form; false hides the reload layout, the ball
     * animation and the pull-to-refresh spinner.
     */
    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isLoading) {
            if (isLoading) {
                setLoadingState(false);
            } else {
                hideReloadLayout();
                hideLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * A result without feeds is treated as an error.
     */
    private Observer<DetailResult> feedsObserver = result -> {
        if (result.hasFeedsResult()) {
            handleFeedsResult(result);
        } else {
            handleFeedsError(result);
        }
    };

    @Override
    public void onReload() {
        detailViewModel.loadData(false);
    }

    /**
     * The arguments are copied into a new Bundle before the FromStack is added.
     */
    public static DetailParentFragment newInstance(Bundle args, FromStack fromStack) {
        Bundle bundle = new Bundle(args);
        FromStack.putToBundle(bundle, fromStack);
        DetailParentFragment fragment = new DetailParentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requires the preference flag, a known publisher, a fromType other than 5 and a publisher who
     * is not the current user.
     */
    private boolean shouldShowFollowGuide(PublisherBean publisher) {
        return showGuide && publisher != null && fromType != 5
                && !PublisherActivity.Companion.isCurrentUser(publisher.id);
    }

    private void handleFeedsResult(DetailResult result) {
        // A refresh result replaces the whole list. A load-more one appends a further page.
        if (!result.isLoadMore()) {
            feedAdapter.setItems(result.getFeedList().feeds);
            if (!TextUtils.isEmpty(params.getCardType())) {
                // 为卡片跳进来的
                if (!cardPositionApplied) {
                    // A card entry jumps once, without animation, to the item's index in the card;
                    // other refreshes return to the first item.
                    viewPager.setCurrentItem(params.getPosInCard(), false);

                    cardPositionApplied = true;
                }
            } else {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }

            // The item whose exposure and publisher are reported is the card's current item for
            // card entries, otherwise the first one.
            int pos = 0;
            if(!TextUtils.isEmpty(params.getCardType()))
            {
                pos = viewPager.getCurrentItem();
            }
            FeedItem item = getFeedItem(pos);

            ExposureTracker.Companion.track(getActivity(), item);
            notifyPublisherChanged(item);
            // After the list is replaced, an ad item is inserted if the placement already has an
            // ad.
            PanelNativePlacement ad = getPlaybackAdSlot();
            insertAdItem(ad);
        } else {
            // Checked before appending, so a user waiting on the last item is moved with animation
            // onto the first new one.
            boolean isLastPage = viewPager.getCurrentItem() == feedAdapter.getCount() - 1;
            feedAdapter.addItems(result.getFeedList().feeds);
            if (isLastPage) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }

        // Non-empty results for fromType 27 are broadcast along with whether they were a
        // load-more.
        if(!result.getFeedList().feeds.isEmpty() && params.getFromType() == 27)
        {
            LoadMoreFeedsEvent.Companion.post(result.isLoadMore(), result.getFeedList());
        }
    }

    private void handleFeedsError(DetailResult result) {
        // A single-item view shows the reload layout's error state; other views keep their list
        // and show a toast, using the generic load error text when none is given.
        if (params != null && params.isSingle()) {
            setLoadingState(true);
        } else {
            String errorMessage = result.getErrorMessage();
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getString(R.string.load_error);
            }
            Toast.makeText(BaseApp.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void setLoadingState(Boolean isStart) {
        // true shows the error state and false the loading state; the layout becomes visible
        // either way.
        if(isStart) {
            reloadLayout.showErrorState(true);
        }
        else {
            reloadLayout.showLoading();
        }
        reloadLayout.setVisibility(View.VISIBLE);
    }
    private void hideReloadLayout() {
        reloadLayout.setVisibility(View.GONE);
    }

    public void setFeeds(List<FeedItem> feeds) {
        // A null list is ignored; otherwise the contents are copied, replacing any earlier seed.
        if (feeds != null) {
            this.feeds.clear();
            this.feeds.addAll(feeds);
        }
    }

    public void removeFeedItem(FeedItem item) {
        feedAdapter.removeItem(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Params come from "key_params"; without them a default built set is used.
        Bundle bundle = getArguments();
        if (bundle != null) {
            params = bundle.getParcelable("key_params");
        }
        if (params == null) {
            params = DetailParams.newBuilder().build();
        }
        int position = params.getPosition();
        // The start position must fit the seed list, e.g. 7 with five seeded items falls back to
        // 0.
        if (position < 0 || position >= feeds.size()) {
            position = 0;
        }

        String itemId = getFeedId(position);
        fromType = params.getFromType() == -1 ? 0 : params.getFromType();
        // Scoped to the activity, so the view model and its data outlive this fragment's view.
        detailViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(App.getApp()))
                .get(DetailViewModel.class);
        view.findViewById(R.id.detail_guide_get_btn).setOnClickListener(v -> {
            if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                showGuide = false;
                guideView.setVisibility(View.GONE);
                SharedPrefUtils.putBoolean(BaseApp.getAppContext(), "detail_guide", false);
                reportGuideShown();
            }
        });

        reloadLayout = view.findViewById(R.id.reload_layout);

        guideView = view.findViewById(R.id.detail_guide);
        // An empty listener makes the guide overlay clickable so taps on it are consumed there.
        guideView.setOnClickListener(v -> {
        });

        loadingView = view.findViewById(R.id.loading_view);
        topBarView = view.findViewById(R.id.top_bar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);

        view.findViewById(R.id.detail_back).setOnClickListener(this);
        viewPager = view.findViewById(R.id.view_pager);
        feedAdapter = new FeedPagerAdapter(getChildFragmentManager(), viewPager, fromType, itemId, getFromStack());
        feedAdapter.setItems(feeds);
        viewPager.setAdapter(feedAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(position, false);
        FeedItem item = getFeedItem(position);
        notifyPublisherChanged(item);
        // When the guide will not be shown for the first item, the guide is reported as shown at
        // once.
        showGuide = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "detail_guide", true);
        if(!shouldShowFollowGuide(item != null ? item.publisher : null))
        {
            reportGuideShown();
        }
        // Params are handed to the view model after the observers attach and before loadMore
        // starts the first request.
        registerAdListener();
        detailViewModel.getLoadingLiveData().observe(this, loadingObserver);
        detailViewModel.getResultLiveData().observe(this, feedsObserver);
        reloadLayout.setReloadCallback(this);

        detailViewModel.setParams(params);
        detailViewModel.loadMore();
    }

    /**
     * Skips when no ad is available or when fewer than a page of items are loaded.
     */
    private void insertAdItem(PanelNativePlacement adSlot) {
        if (adSlot == null || !adSlot.isAdAvailable()) {
            return;
        }
        int adInterval = 1;
        int adPosition = feedAdapter.getPageSize();

        if (feedAdapter.getCount() < adPosition) {
            return;
        }

        // place the ad at the next slot after the current item
        int currentPosition = viewPager.getCurrentItem();
        // Moves the ad to the first slot after the current item, e.g. page size 10 and current 25
        // give 10 + 11 * (15 / 11 + 1) = 32, and current 10 gives 21.
        if (currentPosition >= adPosition) {
            adPosition += (adInterval + adPosition) * ((currentPosition - adPosition) / (adInterval + adPosition) + 1);
        }
        Logger.debug(TAG, "ad position:" + adPosition + ", curr position:" + currentPosition);
        FeedItem feedItem = new FeedItem();
        feedItem.type = "r_ad";
        // The ad item gets a type of "r_ad" and a time-based id.
        feedItem.id = String.valueOf(System.currentTimeMillis());
        feedAdapter.insertItem(adPosition, feedItem);
    }

    private PanelNativePlacement getPlaybackAdSlot() {
        MxAdManager adManager = MxAdManager.getInstance();
        if (adManager != null) {
            // fromType 21 uses the "playbackPublisher" placement and all others "playbackList";
            // null when there is no ad manager.
            if (fromType != 21) {
                return adManager.getSingleNative("playbackList");
            } else {
                return adManager.getSingleNative("playbackPublisher");
            }
        }
        return null;
    }

    private void registerAdListener() {
        // The listener is built once and reused, so unregisterAdListener can remove the same
        // instance.
        if (adListener == null) {
            adListener = new AdListener<PanelNativePlacement>() {

                @Override
                public void onAdFailedToLoad(PanelNativePlacement adSlot, Ad2 ad, int i) {
                    Logger.debug(TAG, "onAdFailedToLoad");
                    adFailed = true;
                }

                @Override
                public void onAdOpened(PanelNativePlacement panelNativePlacement, Ad2 ad) {
                    Logger.debug(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed(PanelNativePlacement panelNativePlacement, Ad2 ad) {
                    Logger.debug(TAG, "onAdClosed");
                }

                @Override
                public void onAdClicked(PanelNativePlacement panelNativePlacement, Ad2 ad) {
                    Logger.debug(TAG, "onAdClicked");
                }

                @Override
                public void onAdLoaded(PanelNativePlacement adSlot, Ad2 ad) {
                    Logger.debug(TAG, "onAdLoaded");
                    adFailed = false;
                    // A newly loaded ad is inserted at the next ad slot past the current item.
                    insertAdItem(adSlot);
                }

                @Override
                public void onAdConfigChanged(PanelNativePlacement panelNativePlacement) {
                    Logger.debug(TAG, "onAdConfigChanged");
                }
            };
        }
        PanelNativePlacement adSlot = getPlaybackAdSlot();
        // The listener is attached only when ads are enabled, but the fragment is added as a
        // Releasable whenever the manager exists.
        if (MxAdManager.isEnabled() && adSlot != null) {
            adSlot.addListener(adListener);
        }
        MxAdManager adManager = MxAdManager.getInstance();
        if (adManager != null) {
            adManager.addReleasable(this);
        }
    }

    private void unregisterAdListener() {
        MxAdManager adManager = MxAdManager.getInstance();
        if (adManager != null) {
            adManager.removeReleasable(this);
        }
        // The placement is looked up again by fromType, so it matches the one used when
        // registering.
        PanelNativePlacement adSlot = getPlaybackAdSlot();
        if (adSlot != null) {
            adSlot.removeListener(adListener);
            adSlot.releaseLoader();
        }
    }

    private void notifyPublisherChanged(FeedItem item) {
        PublisherBean publisher = item == null ? null : item.publisher;
        // Only a live DetailActivity gets the swipe update and its publisher page the video. A null
        // publisher passes a null id.
        if (ScreenUtils2.isActivityAlive(getActivity()) && getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).updateSwipeState(publisher == null ? null : publisher.id);
            EventBus.getDefault().post(new ResetPublisherEvent(getActivity().hashCode(), item));
        }
    }

    /**
     * Reports the guide as shown through SlideGuideAction(true); reportPageShown below sends
     * SlideGuideAction(false).
     */
    private void reportGuideShown() {
        new DetailFragment.SlideGuideAction(true).onEvent();
    }

    private void reportPageShown() {
        new DetailFragment.SlideGuideAction(false).onEvent();
    }

    /**
     * Shows the ball animation used for load-more requests.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    private void hideLoading() {
        loadingView.stopAnim();
        loadingView.setVisibility(View.GONE);
    }
}
