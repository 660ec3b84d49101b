package com.mx.welvilor.fcm

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The "notifications are off" row: a tap opens the system notification settings of the app.
 */
class TipNotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(activity: Activity) {
        itemView.setOnClickListener { NotificationsHelper.openNotificationSettings(activity, null) }
    }
}
