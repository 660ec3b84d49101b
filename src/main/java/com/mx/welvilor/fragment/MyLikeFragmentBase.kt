/*
 * Shows a paged list of liked feed items, fetched through a FeedManager and shown by a
 * MultiTypeAdapter. Loading begins in onActivityCreated when the recycler starts refreshing;
 * refresh and load-more callbacks both go through loadData, which replaces or appends rows and
 * toggles the empty layout. Event-bus subscribers handle item clicks, like or unlike changes
 * reported with source "like", and videos marked removed. feedItems and the adapter's item list
 * are separate list copies, so each change edits feedItems first and then hands the adapter a
 * fresh copy. Subclasses supply the list type, layout manager, item binders and item tracking.
 */
package com.mx.welvilor.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.callback.FeedDiffCallback
import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.event.FeedItemDetailEvent
import com.mx.welvilor.event.RemoveVideoEvent
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.FeedListResultHandler
import com.mx.welvilor.http.FeedManager
import com.mx.welvilor.api.ViewCountManager
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedList
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.CollectionUtils
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * me tab->liked videos
 */
abstract class MyLikeFragmentBase : FromStackFragment() {
    /**
     * recycler view for feeds
     */
    private var feedRecyclerView: MxRecyclerView? = null

    /**
     * all feed items
     */
    private var feedItems: ArrayList<FeedItem>? = null
    private var adapter: MultiTypeAdapter? = null
    /**
     * Guards against overlapping requests: set when a load starts and cleared when its success or
     * error result is handled.
     */
    private var isLoading = false
    private var feedList: FeedList? = null
    private var mFeedManager: FeedManager? = null
    private var isRemoved = false
    /**
     * Decremented once for each item removed by an unlike event.
     */
    private var totalCount = 0

    /**
     * Paging cursor from the last response; reset to empty on a refresh and passed to the detail
     * screen on click.
     */
    private var mNext: String? = ""
    /**
     * Feed count recorded in onPause; onResume rebinds rows from this index onward.
     */
    private var minPosition: Int? = 0

    /**
     * Compared with the type carried by ItemClickCommand so only the matching fragment acts on a
     * click; also required non-null for the FeedManager.
     */
    protected abstract fun getType(): Int?

    protected abstract fun initRecycleViewLayout(recyclerView: MxRecyclerView?)
    protected abstract fun trackItems(loadMore: Boolean)
    protected abstract fun initAdapter(multiTypeAdapter: MultiTypeAdapter?)

    /**
     * Asks whether to drop an unavailable video. The item is captured now, but its index is looked
     * up again by id on confirm, because events may shift the list while the dialog is open, e.g.
     * opened at 3, an earlier row removed, confirm finds it at 2.
     */
    private fun deleteVideosDialog(position: Int) {
        if (context == null || !ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        if (feedItems.isNullOrEmpty() || position >= feedItems!!.size) {
            return
        }
        val resource = context!!.resources
        val feedItem = feedItems!![position]
        AlertDialog.Builder(context, R.style.AlertPurpleButtonTheme)
            .setTitle(resource.getString(R.string.video_not_anailable))
            .setMessage(resource.getString(R.string.remove_video_from_like_list))
            .setPositiveButton(resource.getString(R.string.confirm_remove)) { dialog, which ->
                val position = findTargetIndex(feedItem)
                if (position < 0 || position >= feedItems!!.size) {
                    return@setPositiveButton
                }
                // Order matters: drop from the local list, announce the removal, give the adapter
                // a copy, then rebind every row from the removed index to the end, since all of
                // them moved up by one.
                feedItems!!.removeAt(position)
                adapter?.notifyItemRemoved(position)
                adapter?.setItems(ArrayList(feedItems!!))
                adapter?.notifyItemRangeChanged(position, adapter?.itemCount!!)
                // Reports a like-count change of -1 for the removed item.
                ViewCountManager.updateCount(
                    feedItem.id, "like", -1, BaseResultHandler()
                )
                MeFragment.MeRefreshTask().onEvent()
                ToastUtils.showToast(R.string.remove_liked_video_success)

                // Logged with the index found at confirm time, not the one the dialog was opened
                // with.
                WelvilorAnalyticsLogger.logLikeCanceled(
                    feedItem,
                    getType(),
                    position,
                    "delete",
                    fromStack
                )
            }.setNegativeButton(resource.getString(R.string.no), null)
            .create().show()
    }

    /**
     * Click command; onEvent hands it to EventBusRegistry, and each subscribed fragment receives
     * it in Event(ItemClickCommand), where execute does nothing unless the type matches.
     */
    class ItemClickCommand(private val position: Int?, private val type: Int?) :
        TypedEventReceiver<MyLikeFragmentBase> {
        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        override fun execute(fragment: MyLikeFragmentBase) {
            if (type == fragment.getType()) {
                // Snapshot copy so the checks below read a list that cannot change under them.
                val items = ArrayList(fragment.feedItems!!)
                if (position!! >= 0 && position < items.size) {
                    val feedItem = items[position]
                    if (feedItem == null) {
                        return
                    }
                    // Unavailable items open the removal dialog instead of the detail screen.
                    if (feedItem.isUnAvailable) {
                        fragment.deleteVideosDialog(position)
                        return
                    }
                    WelvilorAnalyticsLogger.logItemClicked(
                        feedItem,
                        position,
                        type,
                        fragment.fromStack
                    )
                }

                // The detail screen gets the clicked position, the current paging cursor and the
                // list type, plus the fragment's live feed list.
                val builder = DetailParams.newBuilder()
                builder.setPosition(position!!)
                builder.setNext(fragment.mNext)
                builder.setFromType(type!!)
                val params = builder.build()
                DetailActivity.startWithFeed(
                    fragment.activity,
                    fragment.feedItems,
                    params,
                    0,
                    fragment.fromStack
                )
            }
        }
    }

    /**
     * loadMore false reloads from the first page by clearing the cursor; true asks the manager for
     * the next page.
     */
    fun loadData(loadMore: Boolean) {
        if (isLoading) return
        isLoading = true
        if (!loadMore) {
            mNext = ""
        }
        mFeedManager?.onResult(loadMore, object : FeedListResultHandler() {
            override fun onSuccess(list: FeedList?) {
                if(!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                isLoading = false
                feedRecyclerView?.stopRefreshing()
                // Scroll-triggered loading stays on only when the response carries a non-empty
                // next cursor.
                feedRecyclerView?.setLoadOnScroll(!list?.next.isNullOrEmpty())
                feedList = list
                Logger.debug("MyLikeFragmentBase", feedList?.toString())
                // estimate result
                if (feedList == null) return

                mNext = feedList?.next
                val oldData = adapter?.items
                val data: MutableList<FeedItem>?
                if (!loadMore) {
                    // An empty first page keeps any rows already shown and hides the empty layout;
                    // with no rows it shows the empty layout. Either way it returns before
                    // feedItems or the adapter change.
                    if (feedList!!.feeds == null || feedList!!.feeds.size == 0) {
                        if (!oldData.isNullOrEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.VISIBLE
                        }
                        return
                    }
                    requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.GONE
                    data = feedList?.feeds
                } else {
                    // appends to a copy of the list the adapter currently holds
                    data = (adapter?.items as List<FeedItem>?)?.let { ArrayList(it) }
                    // Example: 20 rows shown and a page of 10 arrives, so the new list holds 30
                    // items and the diff below inserts 10.
                    data?.addAll(feedList!!.feeds)
                }
                if (data != null) {
                    // feedItems gets its own copy, so later removals from it do not alter the list
                    // the adapter holds.
                    feedItems = ArrayList(data)
                    // update current feeds
                    adapter?.setItems(data)
                    // Diff runs after setItems; oldData still points at the previous list, so only
                    // changed rows are animated. Moves are not detected here.
                    val result = DiffUtil.calculateDiff(FeedDiffCallback(oldData, data), false)
                    result.dispatchUpdatesTo(adapter!!)
                }

                feedRecyclerView?.showLoadMoreFooter(true)
                // Only after a refresh, item tracking runs 200 ms later, after the updates above
                // were dispatched.
                if (!loadMore) {
                    feedRecyclerView?.postDelayed(
                        { trackItems(false) },
                        200
                    )
                }
            }

            override fun onError(code: Int, message: String?) {
                if(!ScreenUtils2.isActivityAlive(activity)) {
                    return
                }
                // On failure the empty layout depends only on rows already shown; the cursor from
                // an earlier page keeps scroll loading enabled.
                val items = adapter?.items
                if (!items.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.VISIBLE
                }
                isLoading = false
                Logger.debug("MyLikeFragmentBase", "onFailed")
                feedRecyclerView?.stopRefreshing()
                feedRecyclerView?.setLoadOnScroll(!mNext.isNullOrEmpty())
                feedRecyclerView?.showLoadMoreFooter(false)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        minPosition = feedItems?.size
        // Clears the flag that onResume checks before rebuilding the adapter list.
        isRemoved = false
    }

    override fun onResume() {
        super.onResume()
        // update count if needed
        if (isRemoved) {
            // Pushes a copy of feedItems, diffs with move detection on, then rebinds from the
            // count saved in onPause to the end.
            val newList = ArrayList(feedItems!!)
            val oldList = adapter?.items
            adapter?.setItems(newList)
            val result = DiffUtil.calculateDiff(FeedDiffCallback(oldList, newList), true)
            result.dispatchUpdatesTo(adapter!!)
            adapter?.notifyItemRangeChanged(minPosition!!, newList.size);
            if (newList.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.GONE
            }
        }
    }

    class ScrollTopCommand : TypedEventReceiver<MyLikeFragmentBase> {
        override fun execute(fragment: MyLikeFragmentBase): Nothing {
            TODO()
        }
    }

    /**
     * Delivered on the main thread; the command's execute receives this fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ScrollTopCommand) {
        command.execute(this)
    }

    class UpdateTotalCount : TypedEventReceiver<MyLikeFragmentBase> {
        override fun execute(fragment: MyLikeFragmentBase): Nothing {
            TODO()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: UpdateTotalCount) {
        command.execute(this)
    }

    /**
     * update item liked status into list
     * add to or remove from
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: FeedItemDetailEvent) {
        if(adapter == null) {
            return
        }
        if(!TextUtils.equals(event.source, "like")) {
            return;
        }
        val feedItem = event.feedItem
        // remove from like list at the same time
        if(!feedItem.liked) {
            val index = findTargetIndex(feedItem)
            if(index < 0) {
                return
            }

            // The index must also be within the adapter's count, since adapter items and feedItems
            // are separate lists.
            if(index >= adapter!!.itemCount) {
                return
            }
            feedItems!!.removeAt(index)
            totalCount--
            adapter!!.setItems(ArrayList(feedItems!!))
            adapter!!.notifyDataSetChanged();
        }

        // add to first
        else {
            feedItems?.add(0, feedItem)
            adapter!!.setItems(ArrayList(feedItems!!))
            adapter!!.notifyDataSetChanged();
            feedRecyclerView?.smoothScrollToPosition(0)
        }
        // The empty layout follows the local list after either branch.
        if (feedItems.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.GONE
        }
    }

    /**
     * Linear search by item id returning the first match; -1 when the list is empty, the adapter
     * is missing or no id matches.
     */
    private fun findTargetIndex(feedItem: FeedItem): Int {
        if (CollectionUtils.isEmpty(feedItems) || adapter == null) {
            return -1
        }

        for ((index, item) in feedItems!!.withIndex()) {
            if (TextUtils.equals(item.id, feedItem.id)) {
                return index
            }
        }
        return -1
    }

    /**
     * Setup order: subscribe, find the recycler, let the subclass set its layout, create the
     * manager for this type, then register binders through initAdapter before the adapter is
     * attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this)
        // init recycler view
        feedRecyclerView = view?.findViewById(R.id.list)
        initRecycleViewLayout(feedRecyclerView)
        mFeedManager = FeedManager(getType()!!, mNext!!)
        feedItems = ArrayList()
        adapter = MultiTypeAdapter(ArrayList<Any>())
        initAdapter(adapter)
        feedRecyclerView?.adapter = adapter
        // Empty-state texts are set once here; visibility is toggled later by the load and event
        // handlers.
        requireView().findViewById<TextView>(R.id.no_data_title).text = getString(R.string.no_videos)
        requireView().findViewById<TextView>(R.id.no_data_subtitle).text = getString(R.string.you_have_no_liked_videos)

        // init list listener
        feedRecyclerView?.setOnActionListener(object : MxRecyclerView.OnActionListener {
            override fun onLoadMore() {
                // loadData has the same guard; this check also skips the debug log while a load is
                // running.
                if (!isLoading) {
                    loadData(true)
                    Logger.debug("MyLikeFragmentBase", "onLoadMore")
                }
            }

            override fun onRefresh() {
                if (!isLoading) {
                    loadData(false)
                }
            }
        })

        // start to refresh data
        feedRecyclerView?.startRefreshing()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ItemClickCommand) {
        command.execute(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: RemoveVideoEvent) {
        // Marks the matching row unavailable without removing it.
        modifyUnAvailableVideo(event.feedItemId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This layout must contain the list, empty_layout, no_data_title and no_data_subtitle
        // views used elsewhere.
        return inflater.inflate(R.layout.fragment_like_base, container, false)
    }

    /**
     * deal removeVideoEvent just refresh status into unavailable
     */
    private fun modifyUnAvailableVideo(feedItemId: String) {
        if (context == null || !ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        val dataList = adapter?.items
        if (dataList?.isEmpty() == true) return
        val items = adapter!!.items
        if(items.isNullOrEmpty()) {
            return
        }
        for(index in items.indices) {
            val feedItem = items[index] as FeedItem
            if (TextUtils.equals(feedItemId, feedItem.id)) {
                feedItem.status = "0"
                adapter!!.notifyItemRangeChanged(index, 1)
                break
            }
        }
    }

    companion object
}
