/*
 * Shows a paged list of feed items in an MxRecyclerView and keeps it in step with events from the
 * app-wide EventBus. onActivityCreated registers on the bus, builds a FeedManager from the
 * subclass's type and the next cursor, and sets up the adapter and the refresh and load-more
 * listener, then starts refreshing. The listener calls loadData, which fills the adapter's items
 * and a separate copy in feedItems. The two lists share the same FeedItem objects. Event handlers
 * then patch, remove or reload entries by id, with extra rules for types 5 and 23. Subclasses
 * supply the type, the list layout, the adapter binders, the empty view and item tracking.
 */
package com.mx.welvilor.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.mx.welvilor.BaseApp
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.callback.FeedDiffCallback
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.event.FeedItemDetailEvent
import com.mx.welvilor.event.FeedItemEvent2
import com.mx.welvilor.event.RemoveVideoEvent
import com.mx.welvilor.event.VideoPrivacyEvent
import com.mx.welvilor.api.FeedListResultHandler
import com.mx.welvilor.http.FeedManager
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedList
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.CollectionUtils
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SharedPrefUtils
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.fragment_like_base.*
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class MyPageFragmentBase : FromStackFragment() {
    /**
     * Holds its own ArrayList, apart from the adapter's list but sharing its elements. Indices
     * from findTargetIndex are used as adapter positions, so both lists must keep the same order.
     */
    private var feedItems: ArrayList<FeedItem>? = null

    private var feedRecyclerView: MxRecyclerView? = null
    private var adapter: MultiTypeAdapter? = null
    /**
     * Set by loadData and cleared in its callbacks, so only one page request runs at a time.
     */
    private var isLoading = false
    /**
     * Its pending callbacks and messages are dropped in onDestroy.
     */
    private var handler = Handler()

    private var feedList: FeedList? = null
    private var feedManager: FeedManager? = null
    /**
     * Read in onResume to rebuild the adapter from feedItems. onPause resets it to false.
     */
    private var isRemoved = false
    private var minPosition = 0
    /**
     * Set by FeedItemEvent2 for type 5 only. onResume clears it and starts a refresh, so the
     * reload waits until the fragment is visible again.
     */
    private var pinChanged = false

    /**
     * 是否有下一页
     */
    private var next: String? = ""
    /**
     * Size of feedItems captured in onPause. onResume uses it as the start of its range
     * notification.
     */
    private var totalCount: Int? = 0

    /**
     * Posted on the event bus and run on the main thread. It acts only when its type equals the
     * fragment's type. In remove mode it drops one row. Otherwise it opens the detail screen at
     * that position.
     */
    class ItemClickCommand(private val position: Int?, private val type: Int?, private val remove:Boolean) :
        TypedEventReceiver<MyPageFragmentBase> {
        override fun execute(context: MyPageFragmentBase) {
            if (type == context.type) {
                if (context.feedItems == null) {
                    return
                }

                if (remove) {
                    position?: return
                    context.adapter?.let {
                        // Remove mode checks the position against the adapter and removes the
                        // entry from the adapter's list and from feedItems.
                        if (position >= 0 && position < it.itemCount) {
                            it.items.removeAt(position)
                            context.feedItems!!.removeAt(position)
                            it.notifyItemRemoved(position)
                        }
                    }
                } else {
                    // A shallow copy, so later removals from feedItems do not change the list
                    // passed to the detail screen.
                    val previewFeedItemList = ArrayList(context.feedItems!!)
                    // Positions outside the list are ignored.
                    if (position!! >= 0 && position < previewFeedItemList.size) {
                        previewFeedItemList[position]?.let {
                            WelvilorAnalyticsLogger.logItemClicked(
                                it,
                                position,
                                type,
                                context.fromStack
                            )
                            // The detail parameters carry the clicked position, the current next
                            // cursor and the command's type.
                            val builder = DetailParams.newBuilder()
                            builder.setPosition(position)
                            builder.setNext(context.next)
                            builder.setFromType(type!!)
                            val params = builder.build()
                            DetailActivity.startWithFeed(
                                context.activity,
                                previewFeedItemList,
                                params,
                                Intent.FLAG_ACTIVITY_SINGLE_TOP,
                                context.fromStack
                            )
                        }
                    }
                }
            }
        }
    }

    class RefreshListCommand : TypedEventReceiver<MyPageFragmentBase> {
        override fun execute(context: MyPageFragmentBase) {
        }
    }

    class ScrollTopCommand : TypedEventReceiver<MyPageFragmentBase> {
        override fun execute(context: MyPageFragmentBase) {

        }
    }

    class UpdateTotalCount : TypedEventReceiver<MyPageFragmentBase> {
        override fun execute(context: MyPageFragmentBase) {

        }
    }

    /**
     * Shows the empty layout when feedItems is null or empty and hides it otherwise.
     */
    private fun setNoDataVisibility() {
        empty_layout.visibility = if (!feedItems.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Needs a valid index. It replaces the adapter's items with a fresh copy of feedItems and
     * redraws everything, so the two lists stay separate objects.
     */
    private fun removeItemUI(i:Int) {
        feedItems!!.removeAt(i)
        minPosition--
        adapter!!.setItems(ArrayList(feedItems!!))
        adapter!!.notifyDataSetChanged()
        feedRecyclerView?.showLoadMoreFooter(true)
        setNoDataVisibility()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: FeedItemEvent2) {
        if (event.getFeedItem() != null && type == 5) {
            pinChanged = true
        }
    }

    /**
     * Returns at once while a request is in flight. A refresh clears next before asking
     * FeedManager for the page.
     */
    fun loadData(isLoadMore: Boolean) {
        if (isLoading) {
            return
        }

        isLoading = true

        if (!isLoadMore) {
            next = ""
        }

        feedManager?.onResult(isLoadMore, object : FeedListResultHandler() {
            override fun onSuccess(data: FeedList?) {
                onFeedLoaded(data)
            }

            override fun onError(code: Int, msg: String?) {
                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                setNoDataVisibility()
                isLoading = false
                Logger.debug(TAG, "onFailed")
                feedRecyclerView?.stopRefreshing()
                // Scrolling keeps loading pages only while a next cursor is known.
                feedRecyclerView?.setLoadOnScroll(!next.isNullOrEmpty())
                feedRecyclerView?.showLoadMoreFooter(false)
            }

            private fun onFeedLoaded(result: FeedList?) {

                if (!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                isLoading = false
                feedRecyclerView?.stopRefreshing()
                // A null result gives a null next, which turns load-on-scroll off. The old items
                // stay as they are, because the method returns just below.
                feedRecyclerView?.setLoadOnScroll(!result?.next.isNullOrEmpty())

                feedList = result
                Logger.debug(TAG, feedList?.toString())
                if (feedList == null) {
                    return
                }
                next = feedList?.next

                var itemList: MutableList<FeedItem>? = null

                // Load-more appends the new page in place to the adapter's own list. feedItems is
                // then rebuilt as a copy of that list.
                if (isLoadMore) {
                    @Suppress("UNCHECKED_CAST")
                    itemList = adapter?.items as MutableList<FeedItem>?
                    itemList?.addAll(feedList!!.feeds)
                } else {
                    itemList = feedList?.feeds
                }

                if (!isLoadMore) {

                    // Counts items with pin == 1 among the first pinTopNum entries, and both
                    // values are saved to shared preferences. For example, pinTopNum 0 becomes 3.
                    // With five items pinned 1,1,0,… this stores pin_total 3 and pin_count 2. With
                    // only two items, just those two are checked.
                    var pinCount = 0
                    itemList?.let {
                        var pinTopNum = result!!.pinTopNum
                        if (pinTopNum <= 0) {
                            pinTopNum = 3
                        }
                        val length = pinTopNum.coerceAtMost(itemList.size)
                        for (i in 0 until length) {
                            if (itemList[i].pin == 1) {
                                pinCount++
                            }
                        }

                        SharedPrefUtils.putInt(BaseApp.getAppContext(), "pin_total", pinTopNum)
                        SharedPrefUtils.putInt(BaseApp.getAppContext(), "pin_count", pinCount)
                    }

                    // The adapter takes the returned feeds list itself, while feedItems gets a
                    // copy of it.
                    itemList?.let {
                        feedItems = ArrayList(it)
                        adapter?.items = it
                        adapter?.notifyDataSetChanged()
                    }
                    feedRecyclerView?.showLoadMoreFooter(true)
                    setNoDataVisibility()

                    // Only a full refresh schedules trackItems, 200 ms later through the list
                    // view.
                    feedRecyclerView?.postDelayed({
                        trackItems(false)
                    }, 200)

                } else {
                    itemList?.let {
                        feedItems = ArrayList(it)
                        adapter?.items = it
                        adapter?.notifyDataSetChanged()
                    }

                    feedRecyclerView?.showLoadMoreFooter(true)
                    setNoDataVisibility()
                }
            }
        })
    }


    /**
     * Unregisters from the bus, matching the registration in onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ItemClickCommand) {
        command.execute(this)
    }

    override fun onPause() {
        super.onPause()
        totalCount = feedItems?.size
        isRemoved = false
    }

    /**
     * Looks up the id in feedItems but checks the index against the adapter's item count before
     * removing the row.
     */
    private fun removeVideo(feedId: String?) {
        if (adapter?.items?.isNullOrEmpty()!!) {
            return
        }
        val itemIndex = findTargetIndex(feedId)
        if (itemIndex in 0 until adapter!!.itemCount) {
            removeItemUI(itemIndex)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: RefreshListCommand) {
        command.execute(this)
    }

    /**
     * When isRemoved is set, it diffs the old adapter items against a fresh copy of feedItems with
     * move detection. It then also notifies a range starting at the count saved in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (isRemoved) {
            val previewFeedItemList = ArrayList(feedItems!!)
            val oldList = adapter?.items
            adapter?.items = previewFeedItemList

            val result = DiffUtil.calculateDiff(FeedDiffCallback(oldList, previewFeedItemList), true)
            result.dispatchUpdatesTo(adapter!!)
            adapter?.notifyItemRangeChanged(totalCount!!, previewFeedItemList.size)
            if (previewFeedItemList.size == 0) {
                empty_layout.visibility = View.VISIBLE
            } else {
                empty_layout.visibility = View.GONE
            }
        }
        if (pinChanged && type == 5) {
            pinChanged = false
            feedRecyclerView?.startRefreshing()
        }
    }

    /**
     * Copies only viewPrivacy onto the stored item. Because elements are shared, the adapter's row
     * object changes too. The adapter then gets a fresh copy of the list and one row is redrawn.
     */
    private fun changeItemUI(i:Int, feedItemNew: FeedItem) {
        val feedItem = feedItems!![i]
        feedItem.viewPrivacy = feedItemNew.viewPrivacy
        adapter?.items = ArrayList(feedItems!!)
        adapter?.notifyItemChanged(i)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ScrollTopCommand) {
        command.execute(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: UpdateTotalCount) {
        command.execute(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: RemoveVideoEvent) {
        removeVideo(event.feedItemId)
    }

    /**
     * For an item already listed, allowDuet is always copied. For type 5, a change between 0 and 1
     * updates the row, and a change from 0 or 1 to 2 removes it. Other changes leave the row
     * alone. For type 23, any privacy change removes the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: VideoPrivacyEvent) {

        val itemNew = event.feedItem ?: return

        val index = findTargetIndex(itemNew.id)
        if (index >= 0 && index < feedItems?.size!!) {
            feedItems!![index].allowDuet = itemNew.allowDuet
            if (type == 5) {
                if (feedItems!![index].viewPrivacy != itemNew.viewPrivacy) {
                    if (feedItems!![index].viewPrivacy == 0 && itemNew.viewPrivacy == 1) {
                        changeItemUI(index, itemNew)
                    } else if (feedItems!![index].viewPrivacy == 0 && itemNew.viewPrivacy == 2) {
                        removeItemUI(index)
                    } else if (feedItems!![index].viewPrivacy == 1 && itemNew.viewPrivacy == 0) {
                        changeItemUI(index, itemNew)
                    } else if (feedItems!![index].viewPrivacy == 1 && itemNew.viewPrivacy == 2) {
                        removeItemUI(index)
                    }
                }
            } else if(type == 23) {
                if (feedItems!![index].viewPrivacy != itemNew.viewPrivacy) {
                    removeItemUI(index)
                }
            }
            return
        }
        // The item is not in the list, so feedItems is made non-null and a full reload runs only
        // in the matching case. For example, a type 23 fragment receiving an item with viewPrivacy
        // 2 calls loadData(false).
        if (feedItems == null) {
            feedItems = ArrayList()
        }
        if(type == 5){
            if (itemNew.viewPrivacy == 0 || itemNew.viewPrivacy == 1) {
                loadData(false)
            }
        } else if (type == 23) {
            if (itemNew.viewPrivacy == 2) {
                loadData(false)
            }
        }
    }


    /**
     * The order matters. type must be set before FeedManager is built, and the layout and adapter
     * must be in place before the listener and startRefreshing. The isRegistered check keeps
     * EventBus from registering the same subscriber twice.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        feedRecyclerView = view?.findViewById(R.id.list)

        // next is still an empty string on the first run.
        feedManager = FeedManager(type!!, next!!)
        //唯一初始化的地方
        initRecycleViewLayout(feedRecyclerView)
        feedItems = ArrayList()
        // The adapter starts with an empty list, and the subclass registers its item binders in
        // initAdapter.
        adapter = MultiTypeAdapter(ArrayList<Any>()).apply {
            initAdapter(this)
        }
        feedRecyclerView?.adapter = adapter
        feedRecyclerView?.setOnActionListener(object : MxRecyclerView.OnActionListener {
            override fun onLoadMore() {
                if (!isLoading) {
                    loadData(true)
                    Logger.debug(TAG, "onLoadMore")
                }
            }

            override fun onRefresh() {
                if (!isLoading) {
                    loadData(false)
                }
            }
        })
        initNoData()
        feedRecyclerView?.startRefreshing()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_like_base, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Scans feedItems for the first item whose id equals feedId. It returns -1 when the id is null
     * or empty, the adapter is not set, or nothing matches.
     */
    private fun findTargetIndex(feedId: String?): Int {
        if (feedId.isNullOrEmpty() || adapter == null) return -1
        for (i in 0 until feedItems!!.size) {
            val itemData = feedItems!![i]
            if (TextUtils.equals(itemData.id, feedId)) return i
        }
        return -1
    }

    /**
     * Copies the like count, liked flag and verify status onto the first item with the same id and
     * redraws that row. The FeedItem object is shared with the adapter's list, so the change shows
     * without replacing the items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: FeedItemDetailEvent) {
        if (CollectionUtils.isEmpty(feedItems) || adapter == null) {
            return
        }
        for (i in 0 until feedItems!!.size) {
            val target = feedItems!![i]
            if (TextUtils.equals(target.id, event.feedItem.id)) {
                target.likeCount = event.feedItem.likeCount
                target.liked = event.feedItem.liked
                target.verifyStatus = event.feedItem.verifyStatus
                adapter!!.notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Called with false 200 ms after each full refresh.
     */
    protected abstract fun trackItems(loadMore: Boolean)
    protected abstract fun initNoData()
    protected abstract fun initAdapter(multiTypeAdapter: MultiTypeAdapter?)
    protected abstract fun initRecycleViewLayout(recyclerView: MxRecyclerView?)

    /**
     * Chooses the feed for FeedManager and filters ItemClickCommand. Types 5 and 23 also change
     * how privacy, pin and removal events are handled.
     */
    protected abstract val type: Int?

    companion object {
        private const val TAG = "MyPageFragmentBase"
    }
}
