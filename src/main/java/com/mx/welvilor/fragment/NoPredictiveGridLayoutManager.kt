/*
 * A GridLayoutManager that reports no support for predictive item animations, so the RecyclerView
 * runs only simple item animations.
 */
package com.mx.welvilor.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.mx.welvilor.list.MxRecyclerView

class NoPredictiveGridLayoutManager(recyclerView: MxRecyclerView, context: Context?, spanCount: Int)
    : GridLayoutManager(context, spanCount) {
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
