/*
 * Binds a NotificationConfig to the switch row layout and passes the same shared listener into
 * every holder, so all switches report to one place.
 */
package com.mx.welvilor.fcm

import android.view.LayoutInflater
import android.view.ViewGroup
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

class SwitchNotificationBinder(private val listener: NotificationSwitchListener<NotificationConfig>) : ItemViewBinder<NotificationConfig, SwitchNotificationViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SwitchNotificationViewHolder {
        val view = inflater.inflate(R.layout.item_notification_switch, parent, false)
        return SwitchNotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: SwitchNotificationViewHolder, item: NotificationConfig) {
        holder.bind(item, listener)
    }

}
