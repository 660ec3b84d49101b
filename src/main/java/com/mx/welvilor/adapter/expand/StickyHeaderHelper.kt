/*
 * Works out where a sticky header is drawn and whether the next section's header is pushing it
 * away. Header ids come from the adapter and header views from StickyHeaderViewCache, which keeps
 * one view per id, so views can be compared by identity. calculateHeaderBounds places the header
 * above the first visible item, clamps it to the top edge and, if asked, shifts it up when the
 * next section comes close. headerBounds and itemBounds are scratch rects that initRect refills
 * before each read, because nested calls overwrite them.
 */
package com.mx.welvilor.adapter.expand

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class StickyHeaderHelper(
    private val adapter: IStickyHeadersAdapter<RecyclerView.ViewHolder>,
    private val headerCache: StickyHeaderViewCache,
    private val dimensionCalculator: StickyHeaderDecoration.DimensionCalculator
) {
    private val headerBounds = Rect()
    private val itemBounds = Rect()
    private fun isInvalidPosition(position: Int): Boolean {
        return position < 0 || position >= adapter.headerCount()
    }

    fun isHeaderPinned(itemView: View, position: Int): Boolean {
        dimensionCalculator.initRect(headerBounds, itemView)

        // A negative header id, such as NO_ID, means the item has no header, so it can never be
        // pinned.
        return itemView.top <= headerBounds.top && adapter.getHeaderId(position) >= 0
    }

    private fun isHeaderPushed(recyclerView: RecyclerView, headerView: View) : Boolean {
        // The first child that is outside this header's section, or whose top lies below the
        // header area, decides the push; if there is no such child, nothing pushes.
        val nextItemView = findChildBelowHeader(recyclerView, headerView)
        val nextItemPosition = nextItemView?.run {
            recyclerView.getChildAdapterPosition(this)
        } ?: RecyclerView.NO_POSITION

        if (nextItemPosition == RecyclerView.NO_POSITION)
            return false

        // Only a child that starts a new section brings its own header, and its top is compared
        // with the pinned header's area so the push begins before the two overlap.
        if (nextItemPosition > 0 && isHeaderPosition(nextItemPosition)) {
            val nextHeaderView = headerCache.getHeaderView(recyclerView, nextItemPosition)
            // Refilled here because findChildBelowHeader overwrote headerBounds.
            dimensionCalculator.initRect(headerBounds, nextHeaderView)
            dimensionCalculator.initRect(itemBounds, headerView)
             return nextItemView!!.top - headerBounds.bottom - (nextHeaderView.height + headerBounds.top) <
                        (recyclerView.paddingTop + headerView.bottom) + (itemBounds.top + itemBounds.bottom)

        }
        return false
    }

    fun isHeaderPosition(position: Int): Boolean {
        if (isInvalidPosition(position))
            return false
        val headerId = position.run {
            adapter.getHeaderId(this)
        }
        if (headerId < 0)
            return false
        var previousHeaderId = -1L
        position.dec().let {
            if (!isInvalidPosition(it))
                previousHeaderId = adapter.getHeaderId(it)
        }
        // Example: ids 65, 65, 66 make positions 0 and 2 header positions; position 0 counts even
        // though there is no previous item.
        return position == 0 || headerId != previousHeaderId
    }

    fun calculateHeaderBounds(
        bounds: Rect,
        recyclerView: RecyclerView,
        headerView: View,
        firstItemView: View,
        checkForAndHandlePushedHeaders: Boolean
    ) {
        setHeaderBounds(bounds, recyclerView, headerView, firstItemView)

        if (checkForAndHandlePushedHeaders && isHeaderPushed(recyclerView, headerView)) {
            // Not null here, because isHeaderPushed returns true only after finding this child.
            val nextItemView = findChildBelowHeader(recyclerView, headerView)!!
            val nextItemPosition = recyclerView.getChildAdapterPosition(nextItemView)


            val nextHeaderView = headerCache.getHeaderView(recyclerView, nextItemPosition)
            pushHeaderOffset(recyclerView, bounds, headerView, nextItemView, nextHeaderView)

        }
    }

    private fun setHeaderBounds(
        bounds: Rect,
        recyclerView: RecyclerView,
        headerView: View,
        firstItemView: View
    ) {
        dimensionCalculator.initRect(headerBounds, headerView)


        var leftMargin = 0
        var topMargin = 0
        val layoutParams = firstItemView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams?
            leftMargin = marginLayoutParams!!.leftMargin
            topMargin = marginLayoutParams.topMargin
        }


        val left = firstItemView.left - leftMargin + headerBounds.left
        // Example: item top 50, header height 40 and no margins or bounds give 10. An item top of
        // -20 gives -60, so the max picks the padding line and the header stays pinned.
        val top = max(
            firstItemView.top - topMargin - headerView.height - headerBounds.bottom,
            getOrientationPaddingTop(recyclerView) + headerBounds.top
        )
        bounds.set(left, top, left + headerView.width, top + headerView.height)
    }

    private fun pushHeaderOffset(
        recyclerView: RecyclerView,
        outRect: Rect, headerView: View,
        nextItem: View, nextHeaderView: View
    ) {
        dimensionCalculator.initRect(headerBounds, nextHeaderView)
        dimensionCalculator.initRect(itemBounds, headerView)

        val orientationPaddingTop = getOrientationPaddingTop(recyclerView)
        val paddingSpace = orientationPaddingTop + (itemBounds.top + itemBounds.bottom)
        // Example: no padding or bounds, next item top 70 and both headers 40 high give -10; this
        // is added to top, so the header moves up 10 px.
        val offset =
            nextItem.top -
                    nextHeaderView.height -
                    (headerBounds.bottom + headerBounds.top) -
                    headerView.height -
                    paddingSpace

        if (offset < paddingSpace)
            outRect.top += offset
    }

    private fun findChildBelowHeader(recyclerView: RecyclerView, headerView: View): View? {
        val childCount = recyclerView.childCount
        // Children are checked in layout order; the result is null when there are no children or
        // every child overlaps.
        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i)
            if (!isOverlappingHeader(recyclerView, child, headerView))
                return child
        }
        return null
    }

    /**
     * @return true if `child` belongs to the section of `headerView` and its top lies within the pinned header's bounds.
     */
    private fun isOverlappingHeader(
        recyclerView: RecyclerView,
        child: View,
        headerView: View
    ): Boolean {
        val layoutParams = child.layoutParams as RecyclerView.LayoutParams

        dimensionCalculator.initRect(headerBounds, headerView)

        val position = recyclerView.getChildAdapterPosition(child)
        // Identity comparison works because the cache hands out one view per header id.
        return position != RecyclerView.NO_POSITION
                && headerCache.getHeaderView(recyclerView, position) === headerView
                && child.top - layoutParams.topMargin <= getOrientationPaddingTop(recyclerView) + headerView.bottom + (headerBounds.bottom + headerBounds.top)
    }

    private fun getOrientationPaddingTop(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager!!
        // The top padding counts only when the layout manager clips to padding; otherwise it is 0.
        return if (layoutManager.clipToPadding) {
            recyclerView.paddingTop
        } else {
            0
        }
    }
}
