/*
 * A subclass supplies the feed type, the ad placement and the from value, and may override the
 * suggestion and follow-state hooks. onViewCreated builds both pager adapters, the ad manager and
 * the FeedLoader, then loads the first page. Refresh, retry, visibility and scrolling all go
 * through loadData. Its answer lands in onFeedsLoaded, which picks either the suggestion pager or
 * the main feed. EventBus registration lasts from onCreate to onDestroy, longer than the view,
 * while the adapters, loader and ads are released in onDestroyView.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.mx.welvilor.ad.InAppAdManager
import com.mx.welvilor.adapter.FeedPagerAdapter
import com.mx.welvilor.adapter.FeedPagerAdapter2
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.FeedLoader
import com.mx.welvilor.command.BaseExoFragment
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.feed.model.FeedItemExtra
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.module.FeedList
import com.mx.welvilor.module.PublisherBean
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.fragment_home_hot.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A vertical video feed page of the home pager (following, trending). The feed of getType() is
 * loaded page by page through FeedLoader into a FeedPagerAdapter; a following page whose answer
 * holds suggested creators (followSuggest) shows them in the suggestion pager instead.
 */
abstract class HomeHotFragmentBase : BaseExoFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until onViewCreated; later code uses !! and assumes a view exists.
     */
    protected var adapter: FeedPagerAdapter? = null
    private var suggestAdapter: FeedPagerAdapter2? = null
    /**
     * Created in onViewCreated after both adapters. Until then loadData returns without doing
     * anything.
     */
    private var feedLoader: FeedLoader? = null
    // The in-app video ads of the getAdName() placement, inserted into the feed as ad pages.
    private var inAppAd: InAppAdManager? = null

    abstract fun getAdName(): String

    open fun getTabTypeName(): String? = null

    abstract fun getType(): Int

    abstract override fun getFrom(): From

    fun getSuggestAdapter(): FeedPagerAdapter2? = suggestAdapter

    /**
     * The hooks from here down do nothing unless a subclass overrides them.
     */
    open fun hideSuggestSlideUpGuide() {}

    open fun showSuggestSlideUpGuideIfNeed() {}

    open fun updateFollowState(publisher: PublisherBean) {}

    open fun showNoDataLayout() {
        loadRetry.visibility = View.VISIBLE
    }

    /**
     * True when the feed has items; the no-data layout is then hidden.
     */
    fun hideNoDataLayout(): Boolean {
        // With no adapter or an empty feed it returns false and leaves both layouts as they are.
        if (adapter == null || adapter!!.count <= 0) {
            return false
        }
        loadRetry.visibility = View.GONE
        turnInternet.visibility = View.GONE
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment life, so follow-state events can arrive while no view
        // exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_hot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout.setColorSchemeResources(R.color.red)
        swipeRefreshLayout.setOnRefreshListener(this)
        adapter = FeedPagerAdapter(childFragmentManager, view_pager, getType(), "", fromStack)
        view_pager.adapter = adapter
        // Each ready ad is inserted into the main feed adapter as a page.
        inAppAd = InAppAdManager(getAdName(), object : InAppAdManager.InAppVideoListener {
            override fun onAdReady(ad: FeedItemExtra) {
                adapter?.insertAd(ad)
            }
        })
        suggestAdapter = FeedPagerAdapter2(childFragmentManager, suggest_view_pager, getType(), fromStack)
        suggest_view_pager.adapter = suggestAdapter
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                inAppAd?.pageChanged(position)
                // Preloads the next page on reaching the fourth item from the end.
                if (position == adapter!!.count - 4) {
                    loadData(true)
                }
            }
        })
        suggest_view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                hideSuggestSlideUpGuide()
            }
        })
        loadRetry.setOnClickListener { loadData(false) }
        feedLoader = FeedLoader(getType())
        loadData(false)
    }

    override fun onRefresh() {
        loadData(false)
    }

    fun notifyVisibility(showLoading: Boolean) {
        loadData(false, showLoading)
    }

    fun onLoadMore(loadMore: Boolean) {
        loadData(loadMore)
    }

    open fun loadData(loadMore: Boolean) {
        loadData(loadMore, false)
    }

    fun loadData(loadMore: Boolean, showLoading: Boolean) {
        // Before onViewCreated there is no loader, so nothing is requested.
        val loader = feedLoader ?: return
        if (showLoading) {
            // The spinner is started only on request, but both callbacks stop it.
            swipeRefreshLayout.isRefreshing = true
        }
        loader.onResult(loadMore, object : BaseResultHandler<FeedList>() {
            override fun onSuccess(result: FeedList?) {
                if (view == null) return
                swipeRefreshLayout.isRefreshing = false
                onFeedsLoaded(loadMore, result)
            }

            override fun onError(businessErrorCode: Int, errorMessage: String?) {
                if (view == null) return
                swipeRefreshLayout.isRefreshing = false
                // The retry layout appears only when both pagers are empty; a failed load-more
                // keeps the items already shown.
                if (adapter!!.count <= 0 && suggestAdapter!!.count <= 0) {
                    showNoDataLayout()
                }
            }
        })
    }

    private fun onFeedsLoaded(loadMore: Boolean, result: FeedList?) {
        // A load-more past the last page answers null: nothing changes.
        if (result == null) {
            return
        }
        val feeds = result.feeds ?: ArrayList()
        // A non-zero followSuggest shows the suggestion pager and skips both the main adapter and
        // the ad reload.
        if (result.followSuggest != 0) {
            suggest_layout.visibility = View.VISIBLE
            view_pager.visibility = View.GONE
            suggestAdapter!!.setItems(feeds)
            showSuggestSlideUpGuideIfNeed()
            return
        }
        suggest_layout.visibility = View.GONE
        view_pager.visibility = View.VISIBLE
        if (loadMore) {
            adapter!!.addItems(feeds)
        } else {
            adapter!!.setItems(feeds)
            // Only a fresh list reloads the ads, with refreshList set.
            inAppAd?.loadAd(refreshList = true)
        }
        // An empty feed makes hideNoDataLayout return false, so the retry layout is shown.
        if (!hideNoDataLayout()) {
            showNoDataLayout()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        event.publisher?.let { updateFollowState(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released with the view because they hold the view pagers and the child fragment manager.
        feedLoader?.cancel()
        adapter?.onRelease()
        inAppAd?.release()
        suggestAdapter?.unregisterBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
