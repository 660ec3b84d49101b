/*
 * Binds each LocalItemWrapper to a row inflated from item_my_download inside a multitype
 * RecyclerView list. onBindViewHolder passes the holder's position and the item to
 * ViewHolder.bind. bind wires taps and long presses to the optional ItemActionListener and sets
 * the selection icons and mask from the item's edit and selection flags. It then loads the cover
 * with Glide from the item's local file path.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.listener.ItemActionListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.LocalItemWrapper
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * itemClickListener may be null, and then taps and long presses are still consumed but nothing is
 * reported.
 */
class MyDownloadItemBinder(
    val itemClickListener: ItemActionListener<LocalItemWrapper>?
) : ItemViewBinder<LocalItemWrapper, MyDownloadItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_my_download, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LocalItemWrapper) {
        // getPosition comes from ItemViewBinder and is read at bind time, so the listeners set
        // below report the position the row had when it was last bound.
        holder.bind(getPosition(holder), item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, item: LocalItemWrapper) {

            // Taps are reported in both edit and normal mode; only the long-press handler checks
            // isEditMode.
            itemView.setOnClickListener(ThrottledClickListener {
                itemClickListener?.onItemClick(item, position)
            })
            itemView.setOnLongClickListener {
                if (!item.isEditMode) {
                    itemClickListener?.onItemLongClick(item, position)
                }
                // Returning true consumes the long press even in edit mode, so the ordinary click
                // listener does not fire after it.
                true
            }

            if (item.isEditMode) {
                itemView.findViewById<AppCompatImageView>(ResourceIds.iv_unselected).isVisible = !item.isSelected
                itemView.findViewById<AppCompatImageView>(ResourceIds.iv_selected).isVisible = item.isSelected
                itemView.findViewById<View>(ResourceIds.selected_mask).isVisible = item.isSelected
            } else {
                // Rows are recycled, so all three selection views must be hidden explicitly;
                // otherwise a holder last bound in edit mode would keep showing its check icon or
                // mask.
                itemView.findViewById<AppCompatImageView>(ResourceIds.iv_unselected).isVisible = false
                itemView.findViewById<AppCompatImageView>(ResourceIds.iv_selected).isVisible = false
                itemView.findViewById<View>(ResourceIds.selected_mask).isVisible = false
            }

            // DiskCacheStrategy.DATA keeps only the source data in the disk cache, and the same
            // gray color serves as placeholder and error image, so an unreadable file leaves a
            // plain gray cover.
            GlideApp.with(itemView.context)
                .asBitmap()
                .load(item.localItem.filePath)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(ResourceIds.cover_iv))
        }
    }
}
