/*
 * Holds the plain notification row and shows the item's channelId as its name.
 */
package com.mx.welvilor.fcm

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R

class NormalNotificationViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val tvName: TextView = view.findViewById(R.id.tv_name)


    fun bind(item: NotificationConfig) {
        tvName.text = item.channelId
    }

}
