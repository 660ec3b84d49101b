package com.mx.welvilor.adapter.expand

import android.graphics.Canvas
import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration that leaves room above the first item of each section for its header, draws
 * the headers there, and keeps the current section's header pinned at the top until the next one
 * pushes it away.
 */
class StickyHeaderDecoration(private val adapter: IStickyHeadersAdapter<RecyclerView.ViewHolder>) :
    RecyclerView.ItemDecoration() {
    private val dimensionCalculator = DimensionCalculator()
    private val headerCache = StickyHeaderViewCache(adapter)
    private val helper = StickyHeaderHelper(adapter, headerCache, dimensionCalculator)
    private val drawer = StickyHeaderDrawer(dimensionCalculator)
    private val headerRects = SparseArray<Rect>()
    private val margins = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || !helper.isHeaderPosition(position)) {
            return
        }
        val header = headerCache.getHeaderView(parent, position)
        dimensionCalculator.initRect(margins, header)
        outRect.top = header.height + margins.top + margins.bottom
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        headerRects.clear()
        for (i in 0 until parent.childCount) {
            val itemView = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(itemView)
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            // The first visible child carries the pinned header of its section.
            val pinned = i == 0 && helper.isHeaderPinned(itemView, position)
            if (pinned || helper.isHeaderPosition(position)) {
                val header = headerCache.getHeaderView(parent, position)
                val bounds = headerRects.get(position) ?: Rect().also { headerRects.put(position, it) }
                helper.calculateHeaderBounds(bounds, parent, header, itemView, pinned)
                drawer.drawHeader(parent, canvas, header, bounds)
            }
        }
    }

    /**
     * Drops the cached header views, so headers are built and bound again, e.g. after the data
     * changed.
     */
    fun invalidateHeaders() {
        headerCache.clear()
        headerRects.clear()
    }

    /**
     * Fills a rect with a view's margins (left, top, right, bottom), or zeros without margins.
     */
    class DimensionCalculator {
        fun initRect(rect: Rect, view: View) {
            val layoutParams = view.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                rect.set(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
            } else {
                rect.set(0, 0, 0, 0)
            }
        }
    }
}
