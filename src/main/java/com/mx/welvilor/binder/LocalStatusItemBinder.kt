/*
 * Binds a cell of the status-saver grid. The cover is loaded from the thumbnail or, failing that,
 * the file path, and the download icon shows only while the status is not yet saved. Both taps
 * post a command carrying the adapter position on the default EventBus. So StatusSaverActivity
 * must be registered on the bus and resolve the position against its own list.
 */
package com.mx.welvilor.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.GlideApp
import com.mx.welvilor.activity.StatusSaverActivity
import com.mx.welvilor.module.LocalStatusItem
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder
import org.greenrobot.eventbus.EventBus

/**
 * A WhatsApp status in the saver grid: a tap opens it, the download icon (hidden once the status
 * is saved) copies it; both go to StatusSaverActivity as bus commands with the row's position.
 */
class LocalStatusItemBinder : ItemViewBinder<LocalStatusItem, LocalStatusItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_local_status, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LocalStatusItem) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LocalStatusItem) {
            GlideApp.with(itemView.context)
                .load(item.thumbnail ?: item.filePath)
                .placeholder(R.color.gray_b4)
                .error(R.color.gray_b4)
                .into(itemView.findViewById<ImageView>(R.id.cover_iv))
            val download = itemView.findViewById<ImageView>(R.id.iv_download)
            // Set in both directions because holders are recycled between saved and unsaved
            // statuses.
            download.visibility = if (item.isDownloaded) View.GONE else View.VISIBLE
            download.setOnClickListener {
                // The position is read at tap time, not bind time; a removed row posts
                // RecyclerView.NO_POSITION (-1).
                EventBus.getDefault().post(StatusSaverActivity.ItemDownloadCommand(adapterPosition))
            }
            itemView.setOnClickListener {
                EventBus.getDefault().post(StatusSaverActivity.ItemClickCommand(adapterPosition))
            }
        }
    }
}
