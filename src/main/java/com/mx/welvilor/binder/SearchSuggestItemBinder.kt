/*
 * Binds a search suggestion row showing the suggestion text. A tap passes only the adapter
 * position to the callback, which must look the suggestion up in its own list. The position is
 * read when the tap is handled.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.module.SearchSuggestBean
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A search suggestion row; a tap reports the row's position.
 */
class SearchSuggestItemBinder(private val onItemClickListener: (Int) -> Unit) :
    ItemViewBinder<SearchSuggestBean.SearchSuggestItem, SearchSuggestItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_search_suggest, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SearchSuggestBean.SearchSuggestItem) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SearchSuggestBean.SearchSuggestItem) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.text
            // A row removed before the tap is handled reports RecyclerView.NO_POSITION (-1).
            itemView.setOnClickListener { onItemClickListener(adapterPosition) }
        }
    }
}
