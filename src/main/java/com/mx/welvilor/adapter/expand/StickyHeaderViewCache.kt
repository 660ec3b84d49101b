/*
 * Builds, measures and keeps one header view per header id so sticky headers are not inflated on
 * every draw. On a miss, the adapter creates and binds a view for the requested position, which is
 * then measured against the parent and laid out at the origin. Later requests for that id return
 * the same view until clear.
 */
package com.mx.welvilor.adapter.expand

import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderViewCache(private val adapter: IStickyHeadersAdapter<RecyclerView.ViewHolder>) {
    private val headerCache = LongSparseArray<View>()

    fun getHeaderView(parent: RecyclerView, position: Int): View {
        val headerId = adapter.getHeaderId(position)

        var header = headerCache.get(headerId)
        if (header == null) {
            val holder = adapter.onCreateHeaderViewHolder(parent)
            // Bound once, with the first position that asks for this id; items without a header
            // share the single NO_ID view.
            adapter.onBindHeaderViewHolder(holder, position)
            header = holder.itemView

            if (header.layoutParams == null) {
                header.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            // With WRAP_CONTENT params, width is capped at the parent's width less horizontal
            // padding, and height is left unconstrained.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

            val childWidth = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.paddingLeft + parent.paddingRight,
                header.layoutParams.width
            )
            val childHeight = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.paddingTop + parent.paddingBottom,
                header.layoutParams.height
            )

            header.measure(childWidth,childHeight)
            header.layout(0,0,header.measuredWidth,header.measuredHeight)
            headerCache.put(headerId,header)

        }
        return header

    }
    fun clear(){
        headerCache.clear()
    }
}
