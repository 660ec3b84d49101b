package com.mx.welvilor.fcm

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R

/**
 * A channel row with its switch. A tap asks the listener to change the subscription; the switch
 * follows the result, and goes back when the listener sends the user to the system settings
 * instead.
 */
class SwitchNotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val tvName: TextView = view.findViewById(R.id.tv_name)
    private val switch: SwitchCompat = view.findViewById(R.id.notification_switch)

    fun bind(item: NotificationConfig, listener: NotificationSwitchListener<NotificationConfig>) {
        tvName.text = item.channelId
        switch.isChecked = item.isEnabled
        itemView.setOnClickListener { switch.performClick() }
        switch.setOnClickListener {
            val started = listener.onSwitchChanged(item, object : NotificationsHelper.NotificationCallback {
                override fun onResult(isEnabled: Boolean, isSystemsEnabled: Boolean) {
                    if (isSystemsEnabled) {
                        item.setEnabled(isEnabled)
                    }
                    switch.isChecked = item.isEnabled
                }
            })
            if (!started) {
                switch.isChecked = item.isEnabled
            }
        }
    }
}
