/*
 * Shows liked feed items in a three-column grid and reports which items the user has seen to
 * analytics. The base class calls initRecycleViewLayout and initAdapter; when scrolling settles,
 * trackItems compares the new visible window with the one kept in firstPosition and lastPosition
 * and sends only the newly shown span to trackRangeItems. That method turns FeedItem rows into
 * FeedTrackItem records and logs them as one JSON list. fromType is read in initRecycleViewLayout
 * and given to the item binder in initAdapter, so the binder sees the argument only if layout
 * setup runs first.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mx.welvilor.binder.MyLikeItemBinder
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FeedTrackItem
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.view.DimensionPaddingHelper
import me.drakeet.multitype.MultiTypeAdapter

class MyLikeFragment : MyLikeFragmentBase() {
    override fun getFrom(): From {
        return FromFactory.myLike()
    }

    private var recyclerManager: GridLayoutManager? = null
    private var adapter: MultiTypeAdapter? = null

    /**
     * Reused for each tracked range and cleared before it is filled again.
     */
    private var trackItemList: ArrayList<FeedTrackItem>? = null
    /**
     * The visible window from the last tracking pass, used to work out which rows are new.
     */
    private var firstPosition = 0
    private var lastPosition = 0

    override fun getType(): Int? = fromType

    /**
     * Starts at -1, then takes the from_type argument; it becomes null if the fragment has no
     * arguments.
     */
    private var fromType: Int ?= -1

    override fun initRecycleViewLayout(recyclerView: MxRecyclerView?) {
        fromType = arguments?.getInt("from_type")
        // The override swallows IndexOutOfBoundsException during layout and turns off predictive
        // animations.
        recyclerManager = object : GridLayoutManager(context, 3) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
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
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Tracking runs only once scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackItems(true)
                }
            }
        })
        recyclerView?.addItemDecoration(DimensionPaddingHelper.createDefaultPadding())
    }

    override fun trackItems(loadMore: Boolean) {
        // Nothing is recorded while the fragment is paused or hidden, and the stored window stays
        // unchanged.
        if (isResumed && userVisibleHint) {
            val newFirstPosition = recyclerManager?.findFirstVisibleItemPosition() ?: -1
            val newLastPosition = recyclerManager?.findLastVisibleItemPosition() ?: -1
            // A value of -1 means either no visible item or no layout manager, and in that case
            // the pass is skipped.
            if (newFirstPosition >= 0 && newLastPosition >= 0) {
                val oldFirstPosition = firstPosition
                val oldLastPosition = lastPosition
                firstPosition = newFirstPosition
                lastPosition = newLastPosition

                // A full pass logs the whole visible window.
                if (!loadMore) {
                    Logger.debug("MyLikeFragment", "trackItems0")
                    trackRangeItems(newFirstPosition, newLastPosition)
                } else if (newLastPosition > oldLastPosition) {
                    // 向上滚动
                    if (newFirstPosition > oldLastPosition) {
                        // 大跨距
                        Logger.debug("MyLikeFragment", "trackItems1")
                        // The new window lies wholly past the old one, so all of it is new.
                        trackRangeItems(newFirstPosition, newLastPosition)
                    } else {
                        Logger.debug("MyLikeFragment", "trackItems2")
                        // For example, old 0..8 and new 3..11 track only 9..11.
                        trackRangeItems(oldLastPosition + 1, newLastPosition)
                    }
                } else {
                    // 向下滚动
                    if (newFirstPosition < oldFirstPosition) {
                        if (newLastPosition < oldFirstPosition) {
                            // 大跨距
                            Logger.debug("MyLikeFragment", "trackItems3")
                            trackRangeItems(newFirstPosition, newLastPosition)
                        } else {
                            Logger.debug("MyLikeFragment", "trackItems4")
                            // For example, old 9..17 and new 6..14 track only 6..8.
                            trackRangeItems(newFirstPosition, oldFirstPosition - 1)
                        }
                    }
                }
                Logger.debug("MyLikeFragment", "trackItemsFirst=$firstPosition,last=$lastPosition")
            }
        }
    }

    override fun initAdapter(multiTypeAdapter: MultiTypeAdapter?) {
        adapter = multiTypeAdapter
        multiTypeAdapter?.register<FeedItem>(
                FeedItem::class.java,
                MyLikeItemBinder(fromType)
        )
    }

    /**
     * Positions outside the adapter's item list are skipped, so a range such as 9..11 on a 10-item
     * list tracks only position 9.
     */
    private fun trackRangeItems(startPos: Int, endPos: Int) {
        if (trackItemList == null || trackItemList!!.isEmpty()) {
            trackItemList = ArrayList()
        } else {
            trackItemList!!.clear()
        }
        // 连续范围内
        for (position in startPos..endPos) {
            if (position < adapter?.items?.size ?: 0 && position >= 0) {
                if (adapter?.items?.get(position) is FeedItem) {
                    val item = adapter?.items?.get(position) as FeedItem
                    Logger.debug("MyLikeFragment", "trackItemsRange=$position")
                    val trackItem = FeedTrackItem(item.id, item.getStringType(), item.requestId, item.publisher?.id, position)
                    trackItemList?.add(trackItem)
                } else {
                    // Each non-FeedItem row in the range shifts the stored last position down by
                    // one.
                    lastPosition--
                }
            }
        }
        // An empty range produces no analytics event.
        if (trackItemList != null && trackItemList!!.isNotEmpty()) {
            val results: String = Gson().toJson(trackItemList)
            WelvilorAnalyticsLogger.logItemListViewed(results, getType(), getFromStack())
        }
    }

    companion object {
        // Factory method to make it easy to create this fragment with appropriate parameters
        fun newInstance(fromType : Int, from: FromStack?): MyLikeFragment {
            // from_type and the FromStack travel in the arguments, so they survive fragment
            // recreation.
            val args = Bundle()
            args.putInt("from_type",fromType)
            FromStack.putToBundle(args, from)
            val fragment = MyLikeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
