/*
 * Renders selectable privacy options in a multitype list, styling each row for the screen it
 * serves. The from string picks one of two color schemes, "publish" or "video"; any other value
 * leaves the text colors and background as the layout or an earlier bind left them. Selection here
 * only changes appearance: a click passes the item and its position to the optional listener,
 * which decides what is selected and must rebind for new styling to appear.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.listener.ItemActionListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.VideoPrivacyBean
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * from is compared by exact string equality in bind; itemClickListener may be null, in which case
 * clicks have no effect.
 */
class VideoPrivacyItemBinder(
    val from: String,
    val itemClickListener: ItemActionListener<VideoPrivacyBean>?
) :
    ItemViewBinder<VideoPrivacyBean, VideoPrivacyItemBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_video_privacy, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VideoPrivacyBean) {
        holder.bind(getPosition(holder), item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, item: VideoPrivacyBean) {
            // A plain click is routed to onItemLongClick, and the position captured at bind time
            // is passed along.
            itemView.setOnClickListener(ThrottledClickListener(View.OnClickListener {
                itemClickListener?.onItemLongClick(item, position)
            }))
            val title = itemView.findViewById<AppCompatTextView>(ResourceIds.tv_title).apply {
                text = item.title
            }
            val subtitle = itemView.findViewById<AppCompatTextView>(ResourceIds.tv_subtitle).apply {
                text = item.subtitle
            }
            val selectedIcon = itemView.findViewById<AppCompatImageView>(ResourceIds.iv_selected)

            // Selected rows get stronger colors and a visible check icon, while unselected rows
            // hide the icon. Under "publish" the background is set in both states, so a recycled
            // row drops an old highlight; under "video" the background is never touched.
            if (item.isSelected) {
                if (from == "publish") {
                    title.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                    subtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.red_a30))
                    itemView.setBackgroundResource(R.color.gray_d8_a20)
                    selectedIcon.setImageResource(R.drawable.ic_circle_selected_red)
                } else if (from == "video") {
                    title.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                    subtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.white_a60))
                    selectedIcon.setImageResource(R.drawable.ic_circle_selected_white)
                }
                selectedIcon.visibility = View.VISIBLE
            } else {
                if (from == "publish") {
                    title.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_78))
                    subtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_78_a40))
                    itemView.setBackgroundResource(R.color.transparent)
                } else if (from == "video") {
                    title.setTextColor(ContextCompat.getColor(itemView.context, R.color.white_a40))
                    subtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.white_a20))
                }
                selectedIcon.visibility = View.GONE
            }
        }
    }

    companion object
}
