package com.mx.welvilor.adapter.expand

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a measured header view into the list's canvas at the given offset.
 */
class StickyHeaderDrawer(private val dimensionCalculator: StickyHeaderDecoration.DimensionCalculator) {
    private val clipBounds = Rect()

    fun drawHeader(
        rv: RecyclerView,
        canvas: Canvas,
        headerView: View,
        offset: Rect
    ) {

        // The save/restore pair keeps the clip and translation from leaking into later drawing.
        canvas.save()



        val layoutManager = rv.layoutManager!!
        if (layoutManager.clipToPadding) {
            dimensionCalculator.initRect(clipBounds, headerView)
            // The clip excludes the list padding, and the header's right inset also trims the
            // right edge. It is applied only when the layout manager clips to padding.
            clipBounds.set(
                rv.paddingLeft, rv.paddingTop,
                rv.width - rv.paddingRight - clipBounds.right,
                rv.height - rv.paddingBottom
            )
            canvas.clipRect(clipBounds)
        }

        canvas.translate(offset.left.toFloat(), offset.top.toFloat())
        headerView.draw(canvas)
        canvas.restore()
    }
}
