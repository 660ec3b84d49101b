/*
 * Binds PublisherBean entries into mention suggestion rows that show an avatar, a name and a
 * formatted id. Each bind installs a ThrottledClickListener that forwards the item and its
 * position to the optional listener's onItemLongClick, then fills the views from the bean.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.listener.ItemActionListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.PublisherBean
import com.next.innovation.takatak.lite.R
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder

class SugMentionItemBinder(val itemClickListener: ItemActionListener<PublisherBean>?) :
  ItemViewBinder<PublisherBean, SugMentionItemBinder.ViewHolder>() {

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
    val view = inflater.inflate(R.layout.item_sug_mention, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, item: PublisherBean) {
    // The position is read at bind time and captured by the click handler below.
    holder.bind(getPosition(holder), item)
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(position: Int, item: PublisherBean) {

      itemView.setOnClickListener(ThrottledClickListener {
        itemClickListener?.onItemLongClick(item, position)
      })

      // The ic_avatar drawable fills the avatar view while loading and when the load fails.
      Glide.with(itemView.context)
        .load(item.avatar)
        .placeholder(R.drawable.ic_avatar)
        .error(R.drawable.ic_avatar)
        .into(itemView.findViewById<RoundedImageView>(ResourceIds.iv_avatar))

      itemView.findViewById<TextView>(ResourceIds.tv_name).text = item.name

      // The takaId value is passed as the format argument of the id_s string resource.
      itemView.findViewById<TextView>(ResourceIds.tv_taka_id).text = itemView.context.getString(R.string.id_s, item.takaId)
    }
  }
}
