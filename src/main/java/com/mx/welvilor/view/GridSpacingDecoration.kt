/*
 * Reserves spacing around the items of a grid-style RecyclerView and paints bars of one color into
 * that space. getItemOffsets uses getSpanCount, isInEndColumn and isInLastRow to classify each
 * adapter position and picks one of three offset shapes, while onDraw paints a bottom bar and a
 * right bar for every attached child. Both paths share dividerSize, which sizes the offsets and
 * the bars. Layout managers other than GridLayoutManager or StaggeredGridLayoutManager get span
 * count -1, and both checks return false for them, so they take the default offset shape.
 */
package com.mx.welvilor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridSpacingDecoration(
    context: Context, color: Int = 0, private val dividerSize: Int = 2
) : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = color
        paint.strokeWidth = dividerSize.toFloat()
    }

    /**
     * Returns -1 for other layout managers; callers only take a modulo by spanCount inside the
     * grid branches, so -1 is never used as a divisor.
     */
    private fun getSpanCount(parent: RecyclerView): Int {
        val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
        return when (layoutManager) {
            is GridLayoutManager -> {
                layoutManager.spanCount
            }
            is StaggeredGridLayoutManager -> {
                layoutManager.spanCount
            }
            else -> {
                -1
            }
        }
    }

    private fun isInEndColumn(parent: RecyclerView, position: Int, spanCount: Int, itemCount: Int): Boolean {
        val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
        return when (layoutManager) {
            is GridLayoutManager -> {
                // Positions fill rows left to right, so with spanCount 3 the end column holds
                // positions 2, 5, 8 and so on.
                return (position + 1) % spanCount == 0
            }
            is StaggeredGridLayoutManager -> {
                val orientation: Int = layoutManager.orientation
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    (position + 1) % spanCount == 0
                } else {
                    // In a horizontal staggered grid each group of spanCount positions forms a
                    // column, so the end column is the final group: itemCount 7 and spanCount 3
                    // give start 6 (only position 6), and itemCount 6 gives start 3 (positions 3
                    // to 5).
                    position >= lastGroupStart(spanCount, itemCount)
                }
            }
            else -> {
                return false
            }
        }
    }

    /** The first position of the last group: a partial one, or the last full one of spanCount. */
    private fun lastGroupStart(spanCount: Int, itemCount: Int): Int =
        itemCount - (if (itemCount % spanCount == 0) spanCount else itemCount % spanCount)

    /**
     * Mirrors isInEndColumn with the axes swapped: groups of spanCount are rows when scrolling
     * vertically and columns when scrolling horizontally.
     */
    private fun isInLastRow(parent: RecyclerView, position: Int, spanCount: Int, itemCount: Int): Boolean {
        val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
        return when (layoutManager) {
            is GridLayoutManager -> {
                // Same rule as the horizontal branch above. When itemCount is a multiple of
                // spanCount, the last full group of spanCount positions matches.
                position >= lastGroupStart(spanCount, itemCount)
            }
            is StaggeredGridLayoutManager -> {
                val orientation: Int = layoutManager.orientation
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    position >= lastGroupStart(spanCount, itemCount)
                } else {
                    (position + 1) % spanCount == 0
                }
            }
            else -> {
                false
            }
        }
    }

    private fun drawBottomDividers(c: Canvas?, parent: RecyclerView) {
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            // The cast throws if a child's params are not RecyclerView.LayoutParams.
            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
            val left: Int = child.left - params.leftMargin
            // The extra dividerSize on the right makes the bottom bar also cover the corner where
            // it meets the right bar.
            val right: Int = child.right + params.rightMargin + dividerSize
            // The bar starts below the child's bottom margin, inside the space getItemOffsets
            // reserved.
            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + dividerSize
            // A null canvas draws nothing; onDraw always passes a non-null one.
            c?.drawRect(
                left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint
            )
        }
    }

    private fun drawRightDividers(
        c: Canvas?, parent: RecyclerView
    ) {
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
            val top: Int = child.top - params.topMargin
            val bottom: Int = child.bottom + params.bottomMargin
            val left: Int = child.right + params.rightMargin
            val right: Int = left + dividerSize
            c?.drawRect(
                left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint
            )
        }
    }

    // Draws the bottom and right dividers of every child.
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Bottom bars are painted before right bars with the same paint, so where they overlap the
        // result is one color.
        super.onDraw(c, parent, state)
        drawBottomDividers(c, parent)
        drawRightDividers(c, parent)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // If the view has no adapter position the result is -1, and under a GridLayoutManager (-1
        // + 1) % spanCount is 0, so it takes the end-column shape.
        val itemPosition: Int = parent.getChildAdapterPosition(view)
        val spanCount: Int = getSpanCount(parent)
        // Throws if the RecyclerView has no adapter.
        val itemCount: Int = parent.adapter!!.itemCount
        // The end-column check runs first, so an item that is both in the end column and in the
        // last row gets the end-column shape. With dividerSize 2 the shapes are (1, 0, 2, 2), (1,
        // 0, 2, 0) and (2, 0, 1, 2); halves use integer division, so 3 gives 1.
        when {
            isInEndColumn(parent, itemPosition, spanCount, itemCount) -> {
                outRect.set(dividerSize / 2, 0, dividerSize, dividerSize)
            }
            isInLastRow(parent, itemPosition, spanCount, itemCount) -> {
                outRect.set(dividerSize / 2, 0, dividerSize, 0)
            }
            else -> {
                outRect.set(dividerSize, 0, dividerSize / 2, dividerSize)
            }
        }
    }
}
