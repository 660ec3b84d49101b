/*
 * Linear smooth scroller with a caller-chosen speed that aligns the target with the list's start.
 */
package com.mx.welvilor.adapter.expand

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class ScaledSmoothScroller(private val baseSpeed: Float, context: Context) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        // Milliseconds per pixel: baseSpeed 100 at 400 dpi gives 0.25, so higher values scroll
        // slower.
        return baseSpeed / (displayMetrics!!.densityDpi)
    }

    override fun getVerticalSnapPreference(): Int {
        return -1
    }

    override fun getHorizontalSnapPreference(): Int {
        return -1
    }
}
