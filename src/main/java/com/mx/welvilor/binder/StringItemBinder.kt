/*
 * Binds a search history row showing the stored query. Tapping the row reports its adapter
 * position to one callback, and tapping the delete icon reports it to the other. Both positions
 * are read when the tap is handled.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A search history row: tapping the text or the delete icon reports the row's position.
 */
class StringItemBinder(
    private val onItemClickListener: (Int) -> Unit,
    private val onItemDelListener: (Int) -> Unit
) : ItemViewBinder<String, StringItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_search_history, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item
            itemView.setOnClickListener { onItemClickListener(adapterPosition) }
            // The icon has its own click listener, so a tap on it reaches only the delete
            // callback, not the row's.
            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener { onItemDelListener(adapterPosition) }
        }
    }
}
