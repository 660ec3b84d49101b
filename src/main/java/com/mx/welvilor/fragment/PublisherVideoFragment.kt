/*
 * Shows a publisher's videos in a three-column grid and reports to analytics which items the user
 * has seen. It plugs into PublisherFeedFragment through overrides that supply the source tag, the
 * feed type, the empty/blocked state, the layout and the item binder. When scrolling goes idle, or
 * when an UpdatePositionsCommand for the same type arrives on the main thread, trackItems reads
 * the visible window. It compares that window with the one kept in firstPosition and lastPosition,
 * so only newly revealed positions are passed to trackRangeItems. trackRangeItems turns those
 * positions into FeedTrackItem records and logs them as JSON.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.binder.PublisherItemBinder
import com.mx.welvilor.command.EventBusRegistry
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

class PublisherVideoFragment : PublisherFeedFragment() {

    companion object {

        /**
         * Stores the id, block status and from stack in the fragment arguments, so the values
         * survive when the system recreates the fragment.
         */
        fun newInstance(id: String, blockStatus: Int, fromStack: FromStack?): PublisherVideoFragment {
            val args = Bundle()
            args.putString("id", id)
            args.putInt("block", blockStatus)
            FromStack.putToBundle(args, fromStack)
            val fragment = PublisherVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var recyclerManager: GridLayoutManager? = null

    private var adapter: MultiTypeAdapter? = null
    private var trackItemList: ArrayList<FeedTrackItem>? = null

    /**
     * Inclusive adapter range last recorded as visible, starting at 0..0; trackItems updates both
     * on every call and uses the old pair to find newly revealed rows.
     */
    private var firstPosition: Int = 0
    private var lastPosition: Int = 0


    override fun getFrom(): From {
        return FromFactory.publisherVideo()
    }

    /**
     * Feed type passed to the item binder and analytics, and matched against the type carried by
     * UpdatePositionsCommand.
     */
    override fun getType(): Int? {
        return 21
    }

    override fun initData(blockStatus: Int) {
        val noDataTitle = requireView().findViewById<TextView>(ResourceIds.no_data_title)
        noDataTitle.text = getString(R.string.no_videos)

        // Any non-zero status shows the empty layout, turns off pull-to-refresh and clears the
        // adapter; statuses 2 and 3 get the blocked wording, other non-zero values the plain
        // no-videos wording.
        if (blockStatus != 0) {
            val noDataSubtitle = requireView().findViewById<TextView>(ResourceIds.no_data_subtitle)
            noDataSubtitle.text =
                if (blockStatus == 2 || blockStatus == 3)
                    getString(R.string.blocked_no_videos_tips)
                else
                    getString(R.string.this_user_has_no_videos)

            val emptyLayout = requireView().findViewById<LinearLayout>(ResourceIds.empty_layout)
            emptyLayout?.visibility = View.VISIBLE
            feedRecyclerView?.setRefreshEnable(false)
            adapter?.items?.clear()
            adapter?.notifyDataSetChanged()
        } else {
            val noDataSubtitle = requireView().findViewById<TextView>(ResourceIds.no_data_subtitle)
            noDataSubtitle.text = getString(R.string.this_user_has_no_videos)

            val emptyLayout = requireView().findViewById<LinearLayout>(ResourceIds.empty_layout)
            emptyLayout?.visibility = View.GONE
            feedRecyclerView?.setRefreshEnable(true)
            feedRecyclerView?.startRefreshing()
        }
    }

    override fun initRecycleViewLayout(recyclerView: MxRecyclerView?) {
        recyclerManager = object : GridLayoutManager(context, 3) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                // An IndexOutOfBoundsException during layout is logged and swallowed, so that
                // frame's layout is skipped instead of crashing the app.
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (e: IndexOutOfBoundsException) {
                    Logger.error("TAG", "meet a IOOBE in RecyclerView")
                }

            }

            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        recyclerView?.layoutManager = recyclerManager
        recyclerView?.addItemDecoration(DimensionPaddingHelper.createDefaultPadding())
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Tracking waits until scrolling stops, so rows that only flash past during a
                // fling are not logged.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackItems(true)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun initAdapter(multiTypeAdapter: MultiTypeAdapter?) {
        adapter = multiTypeAdapter
        // Every FeedItem is drawn by one binder that is given this fragment's feed type and the
        // shared click listener.
        multiTypeAdapter?.register(FeedItem::class.java, PublisherItemBinder(getType(), itemClickListener))
    }

    class UpdatePositionsCommand(private val visible: Boolean, private val type: Int) :
        TypedEventReceiver<PublisherVideoFragment> {

        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        /**
         * A null fragment type or a different type leaves the fragment untouched; otherwise
         * visible selects incremental tracking (true) or re-logging of the whole window (false).
         */
        override fun execute(context: PublisherVideoFragment) {
            val fragmentType = context.getType()
            if (fragmentType != null && type == fragmentType)
                context.trackItems(visible)
        }
    }

    /**
     * Example with loadMore true: the old window is 0..5 and the new window is 3..8, so 8 > 5 and
     * 3 <= 5, and only 6..8 are logged.
     */
    private fun trackItems(loadMore: Boolean) {
        val currentFirstPos = recyclerManager?.findFirstVisibleItemPosition()
        val currentLastPos = recyclerManager?.findLastVisibleItemPosition()
        val oldFirstPos = firstPosition
        val oldLastPos = lastPosition
        firstPosition = currentFirstPos!!
        lastPosition = currentLastPos!!

        if (!loadMore) {
            Logger.debug("PublisherFragment", "trackItems0")
            trackRangeItems(currentFirstPos, currentLastPos)
        } else {
            if (currentLastPos > oldLastPos) { //最后的位置下滑，只统计新出现的位置
                // The old and new windows do not overlap, so the whole new window is new.
                if (currentFirstPos > oldLastPos) {
                    Logger.debug("PublisherFragment", "trackItems1")
                    trackRangeItems(currentFirstPos, currentLastPos)
                } else {
                    Logger.debug("PublisherFragment", "trackItems2")
                    trackRangeItems(oldLastPos + 1, currentLastPos)
                }
            } else if (currentFirstPos < oldFirstPos) { //最后的位置不下滑，但是第一个位置是上滑状态
                // Example: the old window is 6..11 and the new window is 2..7, so 7 >= 6 and only
                // 2..5 are logged; if neither bound moved outward, nothing is logged.
                if (currentLastPos < oldFirstPos) {
                    Logger.debug("PublisherFragment", "trackItems3")
                    trackRangeItems(currentFirstPos, currentLastPos)
                } else {
                    Logger.debug("PublisherFragment", "trackItems4")
                    trackRangeItems(currentFirstPos, oldFirstPos - 1)
                }
            }
        }
        Logger.debug("PublisherFragment", "trackItemsFirst=$firstPosition,last=$lastPosition")
    }


    /**
     * EventBus calls this on the main thread, so the command reads layout positions on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: UpdatePositionsCommand) {
        command.execute(this)
    }

    private fun trackRangeItems(startPos: Int, endPos: Int) {
        // One list is reused across calls and emptied first, so each log call holds only this
        // range.
        if (trackItemList.isNullOrEmpty())
            trackItemList = ArrayList()
        else
            trackItemList?.clear()

        // The range is inclusive at both ends; a window of 3..8 visits six positions.
        for (pos in startPos..endPos) {
            val items = adapter?.items
            // Positions outside the adapter are skipped, including -1, which GridLayoutManager
            // reports when no row is visible.
            if (items == null || pos >= items.size || pos < 0)
                continue
            when (val item = items[pos]) {
                is FeedItem -> {
                    Logger.debug("PublisherFragment", "trackItemsRange=$pos")
                    val publisher = item.publisher
                    val trackItem = FeedTrackItem(
                        item.id,
                        item.stringType,
                        item.requestId,
                        publisher?.id,
                        pos
                    )
                    trackItemList?.add(trackItem)
                }
                else -> {
                    // Each non-FeedItem met in the range lowers the stored lastPosition by one.
                    lastPosition--
                }
            }
        }
        // An empty result sends nothing, and all positions in the range go out together in one
        // analytics call.
        if (!trackItemList.isNullOrEmpty()) {
            val json = Gson().toJson(trackItemList)
            WelvilorAnalyticsLogger.instance.logItemListViewed(json, getType(), fromStack)
        }
    }

}
