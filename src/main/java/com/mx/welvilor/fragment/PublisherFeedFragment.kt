/*
 * Base fragment for one publisher's feed: it loads pages through FeedLoader, shows them in an
 * MxRecyclerView via a MultiTypeAdapter, and reacts to EventBus events for likes, follow state and
 * scroll commands. onActivityCreated registers with EventBus, reads the "id" and "block"
 * arguments, builds the loader and adapter, wires refresh and load-more to requestData, then calls
 * the subclass's initData. requestData sets isLoading and hands a PublisherFeedCallback to the
 * loader, which clears the flag, stores the next page token and diffs old against new items into
 * the adapter. feedItems mirrors the adapter list and is what the click, like and follow handlers
 * read.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.api.FeedListResultHandler
import com.mx.welvilor.api.FeedLoader
import com.mx.welvilor.callback.FeedDiffCallback
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.event.FeedItemDetailEvent
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedList
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.CollectionUtils
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ScreenUtils2
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses supply the feed type, the list layout, the adapter's item binders and the initial
 * data load.
 */
abstract class PublisherFeedFragment : FromStackFragment() {

    private var feedList: FeedList? = null
    private var adapter: MultiTypeAdapter? = null
    private var isLoading = false
    /**
     * Paging cursor; an empty string makes requestData start from the first page, and each
     * successful page replaces it with that page's next token.
     */
    private var nextToken: String? = ""
    protected var feedRecyclerView: MxRecyclerView? = null
    /**
     * Checked in onResume to decide whether the adapter is re-diffed against feedItems; onPause
     * clears it.
     */
    private var dataChanged = false
    /**
     * Size of feedItems when the fragment was paused; null if feedItems was null at that point.
     */
    private var previousCount: Int? = 0
    /**
     * Shallow copy of the adapter's item list, so it holds the same FeedItem objects the adapter
     * shows.
     */
    private var feedItems: ArrayList<FeedItem>? = null
    /**
     * Created lazily by findViewCached and emptied in onDestroyView, so views from a destroyed
     * view hierarchy are not handed out.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var publisherId: String? = null
    protected abstract fun getType(): Int?
    private var feedLoader: FeedLoader? = null

    protected abstract fun initRecycleViewLayout(feedRecyclerView: MxRecyclerView?)
    protected abstract fun initAdapter(adapter: MultiTypeAdapter?)
    abstract fun initData(blockStatus: Int)

    /**
     * onDestroy removes every pending callback, so a queued DelayedVideoRefresh does not run after
     * the fragment is destroyed.
     */
    private val handler = Handler()

    /**
     * Delivered on the main thread; the command receives this fragment as its receiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ScrollTopCommand) {
        command.execute(this)
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register call in onActivityCreated.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        previousCount = feedItems?.size
        dataChanged = false
    }

    override fun onResume() {
        super.onResume()
        if (dataChanged) {
            // Requires feedItems to be non-null, which holds once onActivityCreated has run.
            val newItems: List<FeedItem> = ArrayList(feedItems!!)
            val oldItems = adapter?.items
            adapter?.items = newItems
            // detectMoves is true here, so reordered items are dispatched as moves rather than
            // remove plus insert.
            val result: DiffUtil.DiffResult = DiffUtil.calculateDiff(FeedDiffCallback(oldItems, newItems), true)
            result.dispatchUpdatesTo(adapter!!)
            // The range starts at the item count recorded in onPause.
            adapter?.notifyItemRangeChanged(previousCount!!, newItems.size)
            val layout = findViewCached(com.next.innovation.takatak.lite.R.id.empty_layout)!!
            layout.visibility = if (newItems.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: FeedItemDetailEvent) {
        // Only like events trigger a redraw; TextUtils.equals also accepts a null source without
        // throwing.
        if (adapter != null && feedItems != null && feedItems!!.isNotEmpty() && TextUtils.equals(event.source,"like")) {
            val index = findItemIndex(event.feedItem)
            // findItemIndex returns -1 when the item is missing, which this bounds check filters
            // out.
            if (index >= 0 && index < feedItems!!.size) {
                adapter?.notifyItemChanged(index)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        val publisher = event.publisher
        // Events without a publisher are ignored.
        if (publisher != null) {
            updateFollowState(publisher)
        }
    }

    /**
     * Open so subclasses can replace the click handling.
     */
    open val itemClickListener: PublisherItemClickListener = object : PublisherItemClickListener {
        // Passes the current nextToken so the detail screen can keep paging from where this list
        // stopped; type!! throws if the type is null.
        private fun jumpDetail(position: Int, type: Int?, docs: ArrayList<FeedItem>) {
            val builder = DetailParams.newBuilder()
            builder.setPosition(position)
            builder.setNext(nextToken)
            builder.setPublisher(publisherId)
            builder.setFromType(type!!)
            val params: DetailParams = builder.build()
            DetailActivity.startWithFeed(activity, docs, params, 0, getFromStack())
        }

        override fun onItemClick(index: Int?, type: Int?) {
            // Clicks whose type differs from this fragment's getType are ignored.
            if (type == getType()) {
                val docs = ArrayList(feedItems!!)
                // index!! throws on a null index. The click is logged only for an in-range index,
                // and a null entry ends the handler early.
                if (index!! >= 0 && index < docs.size) {
                    val item = docs[index] ?: return
                    WelvilorAnalyticsLogger.logItemClicked(item, index, type!!, getFromStack())
                }
                jumpDetail(index, type, docs)
            }
        }

    }

    interface PublisherItemClickListener {
        fun onItemClick(index: Int?, type: Int?)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if an object registers twice, so registration is skipped when this
        // fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        feedRecyclerView = view?.findViewById<MxRecyclerView?>(R.id.list)
        val args: Bundle? = arguments
        publisherId = args?.getString("id")
        // getType() must be non-null here.
        feedLoader = FeedLoader(publisherId, getType()!!, nextToken)
        initRecycleViewLayout(feedRecyclerView)
        feedItems = ArrayList()

        adapter = MultiTypeAdapter(ArrayList<Any>())
        initAdapter(adapter)
        feedRecyclerView?.setAdapter(adapter)
        feedRecyclerView?.setOnActionListener(object : MxRecyclerView.OnActionListener {
            override fun onRefresh() {
                // requestData also checks isLoading; this check just avoids the call while a
                // request is in flight.
                if (!isLoading) {
                    requestData(false)
                }
            }

            override fun onLoadMore() {
                if (!isLoading) {
                    requestData(true)
                    Logger.debug("PublisherFragmentBase", "onLoadMore")
                }
            }
        })
        // A missing "block" argument is passed to the subclass as 0.
        initData(args?.getInt("block") ?: 0)
    }

    //关注状态更新
    private fun updateFollowState(publisher: PublisherBean?) {
        // Copies the follow state onto every item whose publisher id matches;
        // return@forEachIndexed only skips to the next item. The adapter shares these FeedItem
        // objects, so notifyDataSetChanged redraws them with the new state.
        if (feedItems != null && feedItems!!.isNotEmpty() && publisher != null) {
            feedItems!!.forEachIndexed { index, item ->
                if (item.publisher != null) {
                    if (item.publisher!!.id == publisher.id) {
                        item.publisher!!.followState = publisher.followState
                        feedItems!![index] = item
                    } else {
                        return@forEachIndexed
                    }
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Linear search by id; returns -1 when the list is empty, the adapter is null, or no id
     * matches.
     */
    private fun findItemIndex(item: FeedItem): Int {
        if (CollectionUtils.isEmpty(feedItems) || adapter == null) {
            return -1
        }
        for (i in feedItems!!.indices) {
            val tempItem = feedItems!![i]
            if (TextUtils.equals(tempItem.id, item.id)) {
                return i
            }
        }
        return -1
    }

    // Looks up a view in the fragment's root view, caching it by id.
    open fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        // A view that was not found is cached as null and looked up again on the next call. With
        // no root view, null is returned and nothing is cached.
        if (view == null) {
            val parent = this.view ?: return null
            view = parent.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_like_base, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun requestData(more: Boolean) {
        if (isLoading) {
            return
        }
        isLoading = true
        if (!more) {
            // A refresh restarts paging from the first page.
            nextToken = ""
        }
        feedLoader?.onResult(more, PublisherFeedCallback(more))
    }

    inner class PublisherFeedCallback(private val more: Boolean) : FeedListResultHandler() {
        override fun onSuccess(data: FeedList?) {
            // Results that arrive after the activity is gone are dropped.
            if (!ScreenUtils2.isActivityAlive(activity)) {
                return
            }
            isLoading = false
            feedRecyclerView?.stopRefreshing()
            val next = data?.next
            // Scroll-triggered loading stays on only while the server returns a non-empty next
            // token.
            feedRecyclerView?.setLoadOnScroll(!next.isNullOrEmpty())
            feedList = data
            Logger.debug("PublisherFragmentBase", feedList?.toString())
            if (feedList != null) {
                nextToken = feedList?.next
                val oldItems = adapter?.items
                // A refresh replaces the list with the new page. A load-more appends the page to
                // a copy of the adapter's items list.
                val newItems: MutableList<FeedItem>? = if (!more) {
                    val feedList = feedList
                    val feeds = feedList?.feeds
                    // True when feeds is null or empty. An empty refresh keeps the current items
                    // and returns before the footer is shown; the empty layout appears only if
                    // nothing was displayed before.
                    if (feeds?.isEmpty() != false) {
                        val layout = findViewCached(com.next.innovation.takatak.lite.R.id.empty_layout)
                        if (oldItems != null && oldItems.isNotEmpty()) {
                            layout?.visibility = View.GONE
                        } else {
                            layout?.visibility = View.VISIBLE
                        }
                        return
                    }
                    val layout = findViewCached(com.next.innovation.takatak.lite.R.id.empty_layout)
                    layout?.visibility = View.GONE
                    feeds
                } else {
                    // Load-more copies the adapter's list and appends the new page, for example 20
                    // shown plus 10 loaded gives 30 items. The cast assumes every adapter item is
                    // a FeedItem.
                    val list = (adapter?.items as MutableList<FeedItem>?)?.toMutableList()
                    list?.addAll(feedList!!.feeds)
                    list
                }
                if (newItems != null) {
                    if (newItems.size > 0) {
                        // Runs the video position update 200 ms after a non-empty list is applied.
                        handler.postDelayed(DelayedVideoRefresh(), 200)
                    }
                    feedItems = ArrayList(newItems)
                    adapter?.items = newItems
                    // detectMoves is false for page loads, unlike the diff in onResume.
                    val result = DiffUtil.calculateDiff(FeedDiffCallback(oldItems, newItems), false)
                    result.dispatchUpdatesTo(adapter!!)
                }
                feedRecyclerView?.showLoadMoreFooter(true)
            }
        }

        /**
         * Captures the callback's more flag and the fragment's type for the command it sends.
         */
        inner class DelayedVideoRefresh : Runnable {
            override fun run() {
                PublisherVideoFragment.UpdatePositionsCommand(more, getType()!!).onEvent()
            }
        }

        /**
         * The empty layout appears only when nothing is shown.
         */
        override fun onError(code: Int, error: String?) {
            if (!ScreenUtils2.isActivityAlive(activity)) {
                return
            }
            val oldItems = adapter?.items
            val layout = findViewCached(com.next.innovation.takatak.lite.R.id.empty_layout)
            if (oldItems != null && oldItems.isNotEmpty()) {
                layout?.visibility = View.GONE
            } else {
                layout?.visibility = View.VISIBLE
            }
            isLoading = false
            Logger.debug("PublisherFragmentBase", "onFailed")
            feedRecyclerView?.stopRefreshing()
            // Uses the token from the last successful page. A failed refresh has already reset it
            // to "", so scroll loading turns off. A failed load-more keeps the old token, so
            // scroll loading stays on.
            feedRecyclerView?.setLoadOnScroll(!nextToken.isNullOrEmpty())
            feedRecyclerView?.showLoadMoreFooter(false)
        }
    }

    /**
     * Command receiver that EventBus delivers to this fragment through the ScrollTopCommand
     * subscriber.
     */
    class ScrollTopCommand : TypedEventReceiver<PublisherFeedFragment> {
        override fun execute(receiver: PublisherFeedFragment?) {
            TODO()
        }
    }

    companion object
}
