package com.mx.welvilor.fcm

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.ItemViewBinder

/**
 * Binds the tip row; the TipNotificationItem carries no data, so each holder receives only the
 * Activity given to this binder.
 */
class TipNotificationBinder(private val activity: Activity): ItemViewBinder<TipNotificationItem, TipNotificationViewHolder>(){
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TipNotificationViewHolder {
        val view = inflater.inflate(R.layout.item_notification_tip, parent, false)
        return TipNotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: TipNotificationViewHolder, item: TipNotificationItem) {
        // The item is unused because every TipNotificationItem is equal to every other.
        holder.bind(activity)
    }

}
