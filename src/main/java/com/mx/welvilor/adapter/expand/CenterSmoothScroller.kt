/*
 * Smooth-scrolls a RecyclerView so the target item ends centered instead of at an edge, by
 * measuring the offset from the target's center to the middle of the visible area and giving it to
 * the action on the scrolling axis.
 */
package com.mx.welvilor.adapter.expand

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        // The layout manager must scroll along one axis; otherwise createOrientationHelper returns
        // null and the assertion throws.
        val distance = calculateDistance(layoutManager!!, targetView, createOrientationHelper(layoutManager!!)!!)
        val time = calculateTimeForDeceleration(distance)

        if (time > 0) {
            if (layoutManager!!.canScrollVertically())
                action.update(0, distance, time, mDecelerateInterpolator)
            else
                action.update(distance, 0, time, mDecelerateInterpolator)
        }
    }

    // Offset between the target view's center and the center of the visible area.
    private fun calculateDistance(manager: RecyclerView.LayoutManager, view: View, helper: OrientationHelper): Int {
        // Example: start 100 and measurement 200 give a center of 200; with clipToPadding,
        // startAfterPadding 20 and totalSpace 600 the area's center is 320, so the result is -120
        // and the scroll moves back 120 px.
        return helper.getDecoratedStart(view) + helper.getDecoratedMeasurement(view) / 2 - if (manager.clipToPadding) helper.startAfterPadding + helper.totalSpace / 2 else helper.end / 2
    }

    private fun createOrientationHelper(manager: RecyclerView.LayoutManager): OrientationHelper? {
        return when {
            manager.canScrollVertically() -> OrientationHelper.createVerticalHelper(manager)
            manager.canScrollHorizontally() -> OrientationHelper.createHorizontalHelper(manager)
            else -> null
        }
    }

    override fun getVerticalSnapPreference(): Int {
        return -1
    }

    override fun getHorizontalSnapPreference(): Int {
        return -1
    }

}
