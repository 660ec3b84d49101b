/*
 * Binds each CommonSelectBean in a multitype RecyclerView list to an inflated row.
 * onCreateViewHolder builds a SelectListHolder, onBindViewHolder hands it the item, and the holder
 * sets the row title and forwards taps to the shared OnIndexChangeListener with the item's
 * selectType.
 */
package com.mx.welvilor.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R
import com.mx.welvilor.listener.OnIndexChangeListener
import com.mx.welvilor.module.CommonSelectBean
import me.drakeet.multitype.ItemViewBinder

open class CommonSelectListItemBinder(val commonSelectListener: OnIndexChangeListener) :
    ItemViewBinder<CommonSelectBean, CommonSelectListItemBinder.SelectListHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SelectListHolder {
        val view =
            inflater.inflate(R.layout.layout_item_select_list, parent, false)
        return SelectListHolder(view)
    }

    override fun onBindViewHolder(holder: SelectListHolder, item: CommonSelectBean) {
        holder.bindData(item)
    }


    /**
     * This is an inner class so bindData can reach the binder's commonSelectListener. Each bind
     * installs a new click listener in place of the old one, so a recycled row reports the type of
     * the item it now shows.
     */
    inner class SelectListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: CommonSelectBean) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_title).text =
                itemView.context.resources.getText(item.selectTitle)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    commonSelectListener.onIndexChanged(item.selectType)
                }
            })
        }

    }
}
