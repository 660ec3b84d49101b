/*
 * Binds a SearchMoreUserBean row to a single title view that the bean's flag shows or hides, and
 * that calls the binder's callback when tapped. The ViewHolder keeps no view references, so the
 * title is looked up by id on each bind.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class SearchMoreUserItemBinder(
    val ClickMoreListener: () -> Unit
) : ItemViewBinder<SearchMoreUserItemBinder.SearchMoreUserBean, SearchMoreUserItemBinder.ViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_search_more_user, parent, false))

    }

    /**
     * The click listener is attached even when the title is hidden; a GONE view takes no taps, so
     * ClickMoreListener fires only while isShowMore is true.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: SearchMoreUserBean) {
        holder.itemView.findViewById<AppCompatTextView>(com.next.innovation.takatak.lite.R.id.tv_title).setOnClickListener {
            ClickMoreListener()
        }
        holder.itemView.findViewById<TextView>(com.next.innovation.takatak.lite.R.id.tv_title).visibility = if (item.isShowMore) View.VISIBLE else View.GONE
    }

    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Carries only the flag that decides whether the title row is visible.
     */
    class SearchMoreUserBean(val isShowMore: Boolean)
}
