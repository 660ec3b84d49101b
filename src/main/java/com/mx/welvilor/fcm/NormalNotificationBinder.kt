/*
 * Binds a NotificationConfig row to the plain notification layout; each view holder is created
 * from item_notification_normal, and binding only forwards the item to the holder.
 */
package com.mx.welvilor.fcm

import android.view.LayoutInflater
import android.view.ViewGroup
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class NormalNotificationBinder : ItemViewBinder<NotificationConfig, NormalNotificationViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NormalNotificationViewHolder {
        val view = inflater.inflate(R.layout.item_notification_normal, parent, false)
        return NormalNotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: NormalNotificationViewHolder, item: NotificationConfig) {
        holder.bind(item)
    }

}
