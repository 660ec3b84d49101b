/*
 * Contract an adapter fulfils so sticky-header code can group positions by header id and build one
 * header view per group.
 */
package com.mx.welvilor.adapter.expand

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface IStickyHeadersAdapter<VH : RecyclerView.ViewHolder> {

    fun getHeaderId(position: Int): Long

    fun onCreateHeaderViewHolder(parent: ViewGroup): VH

    fun onBindHeaderViewHolder(holder: VH, position: Int)

    fun headerCount() : Int
}
