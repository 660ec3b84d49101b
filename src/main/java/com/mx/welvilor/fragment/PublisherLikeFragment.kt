/*
 * Shows a publisher's liked videos in a three-column grid and reports to analytics which items
 * scrolled into view. initData chooses between an empty state, a private-list panel, or starting a
 * refresh, based on a result code and the "showLikeList" argument. initAdapter registers the item
 * binder, and initRecycleViewLayout installs the grid manager and an idle-scroll listener. On each
 * idle scroll, trackItems compares the visible range with the previous one, and trackRangeItems
 * logs only newly exposed FeedItem positions as JSON. Views are looked up through findViewCached,
 * whose cache is emptied in onDestroyView.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mx.welvilor.binder.PublisherItemBinder
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedTrackItem
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.view.DimensionPaddingHelper
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PublisherLikeFragment : PublisherFeedFragment() {
    companion object {
        fun newInstance(
            id: String,
            block: Int,
            showLikeList: Int,
            fromStack: FromStack?
        ): PublisherLikeFragment {
            val args = Bundle()
            args.putString("id", id)
            args.putInt("block", block)
            args.putInt("showLikeList", showLikeList)
            // Of these arguments, initData reads back "showLikeList" to decide between the public
            // and private layouts.
            FromStack.putToBundle(args, fromStack)
            val fragment = PublisherLikeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var recyclerManager: GridLayoutManager? = null
    private var adapter: MultiTypeAdapter? = null
    /**
     * Reused buffer that trackRangeItems refills on every call before serializing it.
     */
    private var trackItemList: ArrayList<FeedTrackItem>? = null
    /**
     * Maps a view id to its looked-up view. A null lookup result is retried on the next call
     * rather than remembered.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A value of 1 selects the public list; any other value shows the private-list panel.
     */
    private var showLikeList: Int? = 1

    /**
     * The visible range from the previous trackItems call, used to find which positions are new.
     */
    private var firstPosition = 0
    private var lastPosition = 0

    private fun trackItems(loadMore: Boolean) {
        // The !! requires initRecycleViewLayout to have created recyclerManager first; otherwise
        // this throws NullPointerException.
        val newFirstPosition: Int = this.recyclerManager?.findFirstVisibleItemPosition()!!
        val newLastPosition: Int = this.recyclerManager?.findLastVisibleItemPosition()!!
        val oldFirstPosition = firstPosition
        val oldLastPosition = lastPosition

        // The new range is stored before logging so the next call compares against it;
        // trackRangeItems may still lower lastPosition afterwards.
        firstPosition = newFirstPosition
        lastPosition = newLastPosition

        // A non-loadMore call logs the whole current range with no comparison.
        if (loadMore.not()) {

            Logger.debug("PublisherLikeFragment", "trackItems0")

            trackRangeItems(newFirstPosition, newLastPosition)
        } else if (newLastPosition > oldLastPosition) { //下滑


            // Scrolling down: with old 0..8 and new 6..14, only 9..14 are logged. With new 12..20
            // there is no overlap, so all of 12..20 is logged.
            if (newFirstPosition > oldLastPosition) {
                Logger.debug("PublisherLikeFragment", "trackItems1")
                trackRangeItems(newFirstPosition, newLastPosition)
            } else {
                Logger.debug("PublisherLikeFragment", "trackItems2")
                trackRangeItems(oldLastPosition + 1, newLastPosition)
            }
        } else if (newFirstPosition < oldFirstPosition) {//上滑

            // Scrolling up: with old 12..20 and new 6..14, only 6..11 are logged. With new 0..8
            // there is no overlap, so the whole range is logged.
            if (newLastPosition < oldFirstPosition) {
                Logger.debug("PublisherLikeFragment", "trackItems3")
                trackRangeItems(newFirstPosition, newLastPosition)
            } else {
                Logger.debug("PublisherLikeFragment", "trackItems4")
                trackRangeItems(newFirstPosition, oldFirstPosition - 1)
            }
        }


        // When the range neither grew downward nor moved up, nothing is logged and only the stored
        // bounds change.
        Logger.debug("PublisherLikeFragment", "trackItemsFirst=$firstPosition,last=$lastPosition")
    }


    /**
     * EventBus runs this on the main thread for each posted UpdatePositionsCommand, passing this
     * fragment to the command.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: UpdatePositionsCommand) {
        command.execute(this)
    }

    override fun getFrom(): From {
        return FromFactory.publisherLike()
    }

    /**
     * The same value goes to PublisherItemBinder and to logItemListViewed.
     */
    override fun getType(): Int? {
        return 22
    }

    /**
     * 加载数据，当该状态没有like数据时,进行不同文案提示
     */
    override fun initData(code: Int) {
        (findViewCached(R.id.no_data_title) as TextView).text = getString(R.string.no_videos)

        //code 不为0均显示无数据状态
        if (code != 0) {
            (findViewCached(R.id.no_data_subtitle) as TextView).text = getString(
                when (code) {
                    // Codes 2 and 3 get the blocked tip; every other nonzero code gets the
                    // hasn't-liked text.
                    2, 3 -> R.string.blocked_no_videos_tips
                    else -> R.string.this_user_hasnt_liked_any_videos
                }
            )

            findViewCached(R.id.empty_layout)?.let { v ->
                (v as LinearLayout).visibility = View.VISIBLE
            }

            (findViewCached(R.id.private_like_list_layout) as ConstraintLayout).visibility = View.GONE

            // Refresh is disabled and the adapter emptied, so no stale items show behind the empty
            // layout. The as? cast skips the clear if the items are not a MutableList.
            feedRecyclerView?.setRefreshEnable(false)

            (adapter?.items as? MutableList<*>)?.clear()

            adapter?.notifyDataSetChanged()
        } else {
            (findViewCached(R.id.no_data_subtitle) as TextView).text = getString(R.string.this_user_hasnt_liked_any_videos)
            findViewCached(R.id.empty_layout)?.let { v ->
                (v as LinearLayout).visibility = View.GONE
            }

            // Bundle.getInt returns 0 for a missing key, so the fallback to 1 applies only when
            // arguments is null.
            showLikeList = arguments?.getInt("showLikeList") ?: 1

            when (showLikeList) {
                1 -> {//public like
                    feedRecyclerView?.setRefreshEnable(true)
                    // Public list: loading starts right away through the refresh.
                    feedRecyclerView?.startRefreshing()
                    (findViewCached(R.id.private_like_list_layout) as ConstraintLayout).visibility = View.GONE
                }
                else -> {//private like
                    // Private list: refresh stays off and no load starts; only the private panel
                    // is shown.
                    feedRecyclerView?.setRefreshEnable(false)
                    (findViewCached(R.id.private_like_list_layout) as ConstraintLayout).visibility = View.VISIBLE

                }
            }
        }
    }

    override fun initRecycleViewLayout(recyclerView: MxRecyclerView?) {

        // Three columns per row.
        recyclerManager = object : GridLayoutManager(activity, 3) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                // layout can fail with an index error when the item list changes underneath it
                try {
                    // An IndexOutOfBoundsException here is logged and that layout pass is dropped
                    // instead of crashing.
                    super.onLayoutChildren(recycler, state)
                } catch (e: IndexOutOfBoundsException) {
                    Logger.error("TAG", "meet a IOOBE in RecyclerView")
                }

            }

            // Predictive item animations are turned off for this grid.
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }.also {
            recyclerView?.layoutManager = it
        }.also {
            recyclerView?.addItemDecoration(DimensionPaddingHelper.createDefaultPadding())
        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Tracking runs only once scrolling settles, so a fling is counted once at its
                    // end rather than per frame.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        trackItems(true)
                    }
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun initAdapter(adpter: MultiTypeAdapter?) {
        // Kept so that trackRangeItems and initData can read and clear the same items.
        adapter = adpter
        adapter?.register(
            FeedItem::class.java, PublisherItemBinder(
                getType(), itemClickListener
            )
        )
    }

    private fun trackRangeItems(startPos: Int, endPos: Int) {
        if (trackItemList.isNullOrEmpty()) {
            trackItemList = ArrayList()
        } else {
            trackItemList?.clear()
        }


        for (position in startPos..endPos) {

            // Positions outside the adapter's bounds are skipped. An empty grid reports -1 for
            // both ends, which therefore logs nothing.
            if (adapter?.items != null && adapter!!.items.size > position && position >= 0) {

                if (adapter!!.items[position] is FeedItem) {
                    var feedItem = adapter!!.items[position] as FeedItem
                    Logger.debug("PublisherLikeFragment", "trackItemsRange=$position")
                    val publisher = feedItem.publisher
                    val item = FeedTrackItem(
                        feedItem.id, feedItem.getStringType(),
                        feedItem.requestId, publisher?.id,
                        position
                    )

                    trackItemList?.add(item)
                } else {
                    // Each non-FeedItem in the range lowers the stored lastPosition by one, which
                    // shifts the next comparison in trackItems.
                    lastPosition--

                }

            }

        }

        // No event is sent when the range held no FeedItem.
        if (!trackItemList.isNullOrEmpty()) {
            WelvilorAnalyticsLogger.instance.logItemListViewed(
                Gson().toJson(trackItemList),
                getType(),
                fromStack
            )
        }
    }

    class UpdatePositionsCommand : TypedEventReceiver<PublisherLikeFragment> {
        override fun execute(inst: PublisherLikeFragment) {

        }
    }


    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Creates the cache on first use. It returns null when the fragment has no view yet or has
     * already lost it.
     */
    override fun findViewCached(resId: Int): View? {

        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cache: View? = viewCache?.get(resId)

        if (cache == null) {
            val root = view ?: return null
            cache = root.findViewById(resId)
            viewCache?.put(resId, cache)
        }

        return cache
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared so views from the destroyed hierarchy are not returned once a new
        // view is created.
        clearViewCache()
    }


}
