/*
 * Shows the user's own video feed as a three-column grid that does not scroll vertically, and
 * reports which feed items become visible to an analytics logger. initRecycleViewLayout,
 * initAdapter and trackItems override hooks of MyPageFragmentBase. The layout setup reads the
 * from_type argument that initAdapter hands to the item binder, so it must run first or the binder
 * gets -1. When scrolling settles, trackItems compares the current visible range with the range it
 * stored last time and passes only the new positions to trackRangeItems. trackRangeItems logs them
 * as one JSON array, and a per-view id cache serves the empty-state text lookups.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.binder.MyPageItemBinder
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

class MyPageFragment : MyPageFragmentBase() {

    /**
     * Created in initRecycleViewLayout; while it is still null, trackItems gets -1 positions and
     * returns without reporting.
     */
    private var recyclerManager : GridLayoutManager? = null
    /**
     * The visible range saved by the last trackItems pass that got past its guards; incremental
     * reports are measured against it.
     */
    private var firstPosition = 0
    private var lastPosition = 0

    /**
     * Set from the from_type argument in initRecycleViewLayout: null when there are no arguments,
     * 0 when the key is absent.
     */
    private var fromType: Int? = -1

    /**
     * The page type sent with the analytics report in trackRangeItems.
     */
    override val type: Int? get() {
        return 5
    }

    override fun getFrom(): From = FromFactory.myVideo()

    private var adapter: MultiTypeAdapter? = null

    companion object {
        /**
         * initRecycleViewLayout reads back the from_type key written here, and
         * FromStack.putToBundle adds the navigation stack to the same arguments bundle.
         */
        fun newInstance(from_type: Int, fromStack: FromStack?): MyPageFragment {
            val args = Bundle()
            args.putInt("from_type", from_type)
            FromStack.putToBundle(args, fromStack)
            val fragment = MyPageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Maps view ids to views found under the current root view; findCachedView creates it on first
     * use and onDestroyView empties it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Both casts throw if a lookup returns null, so this needs the fragment's view to exist and to
     * contain both ids.
     */
    override fun initNoData() {
        (findCachedView(ResourceIds.no_data_title) as TextView).text = getString(R.string.no_videos)
        (findCachedView(ResourceIds.no_data_subtitle) as TextView).text = getString(R.string.you_have_no_videos)
    }

    override fun initRecycleViewLayout(recyclerView: MxRecyclerView?) {
        fromType = arguments?.getInt("from_type")

        recyclerManager = object : GridLayoutManager(context, 3) {
            override fun onLayoutChildren(
                recycler: RecyclerView.Recycler?,
                state: RecyclerView.State?
            ) {
                // Layout can fail while the item list is being replaced; skip that pass instead of crashing
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (e: IndexOutOfBoundsException) {
                    Logger.error("TAG", "meet a IOOBE in RecyclerView")
                }
            }

            // Returning false makes the RecyclerView ignore vertical drags and scroll requests on
            // its own content.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView?.layoutManager = recyclerManager
        // Only the move to idle triggers reporting, with loadMore true, so just the newly revealed
        // positions are sent.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackItems(true)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        }
        )
        recyclerView?.addItemDecoration(DimensionPaddingHelper.createDefaultPadding())
    }

    // Reports the visible items; while scrolling only the newly revealed range is reported
    override fun trackItems(loadMore: Boolean) {
        // Paused or hidden pages report nothing and leave their stored range unchanged.
        if (!isResumed || !userVisibleHint) {
            return
        }
        var findFirstVisibleItemPosition = recyclerManager?.findFirstVisibleItemPosition() ?: -1
        var findLastVisibleItemPosition = recyclerManager?.findLastVisibleItemPosition() ?: -1

        // An empty layout returns -1 from the find calls, which ends the pass before the stored
        // range changes.
        if (findFirstVisibleItemPosition < 0 || findLastVisibleItemPosition < 0) {
            return
        }
        // Keep the previous range for the comparisons below, then store the current one for the
        // next pass.
        var lastPos = lastPosition
        var firstPos = firstPosition
        firstPosition = findFirstVisibleItemPosition
        lastPosition = findLastVisibleItemPosition

        if (!loadMore) {
            Logger.debug("MyPageFragment", "trackItems0")
            trackRangeItems(findFirstVisibleItemPosition, findLastVisibleItemPosition)
        } else {
            // With a stored range of 0..8, a new range of 3..11 overlaps it, so only 9..11 are
            // reported; a new range of 12..20 lies wholly past it and is reported in full.
            if (findLastVisibleItemPosition > lastPos) {
                if (findFirstVisibleItemPosition > lastPos) {
                    Logger.debug("MyPageFragment", "trackItems1")
                    trackRangeItems(findFirstVisibleItemPosition, findLastVisibleItemPosition)
                } else {
                    Logger.debug("MyPageFragment", "trackItems2")
                    trackRangeItems(lastPos + 1, findLastVisibleItemPosition)
                }
            } else if (findFirstVisibleItemPosition < firstPos) {
                if (findLastVisibleItemPosition < firstPos) {
                    Logger.debug("MyPageFragment", "trackItems3")
                    trackRangeItems(findFirstVisibleItemPosition, findLastVisibleItemPosition)
                } else {
                    Logger.debug("MyPageFragment", "trackItems4")
                    trackRangeItems(findFirstVisibleItemPosition, firstPos - 1)
                }
            }
        }
        Logger.debug("MyPageFragment", "trackItemsFirst=$firstPosition,last=$lastPosition")
    }

    override fun initAdapter(multiTypeAdapter: MultiTypeAdapter?) {
        adapter = multiTypeAdapter
        multiTypeAdapter?.register(FeedItem::class.java, MyPageItemBinder(activity, fromType))
    }

    /**
     * Reused between calls; each call serializes its entries before returning, so the next call
     * can clear them.
     */
    private var trackItemList: ArrayList<FeedTrackItem>?= null
    private fun trackRangeItems(startPos:Int, endPos:Int) {

        if (trackItemList.isNullOrEmpty()) {
            trackItemList = ArrayList()
        } else {
            trackItemList?.clear()
        }

        // Positions outside the adapter's current items and entries that are not FeedItem are
        // skipped, so a range can yield fewer records than positions.
        for (i in startPos..endPos) {
            val items = adapter?.items
            if (items != null && i < items.size && i >= 0) {
                val feedItem = items[i]
                if (feedItem is FeedItem) {
                    Logger.debug("MyPageFragment", "trackItemsRange=$i")
                    val feedTrackItem = FeedTrackItem(
                        feedItem.id,
                        feedItem.stringType,
                        feedItem.requestId,
                        feedItem.publisher?.id,
                        i
                    )
                    trackItemList?.add(feedTrackItem)
                }
            }
        }
        // Nothing is logged when no position produced a record.
        if (!trackItemList.isNullOrEmpty()){
            val jsonStr = Gson().toJson(trackItemList)
            WelvilorAnalyticsLogger.logItemListViewed(jsonStr, type, getFromStack())
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(viewId: Int): View? {
        var cache = viewCache

        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }

        // A stored null means the id was not found; it is looked up again on every call, and with
        // no root view the method returns null and caches nothing.
        var resultView = cache[viewId]

        if (resultView == null) {
            val rootView = view ?: return null
            resultView = rootView.findViewById(viewId)
            cache[viewId] = resultView
        }

        return resultView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The cached views belong to the destroyed hierarchy; clearing makes a recreated view be
        // searched afresh.
        clearViewCache()
    }
}
