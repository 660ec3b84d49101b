package com.mx.welvilor.fcm

/**
 * Callback for a row's switch being toggled, given the item.
 */
interface NotificationSwitchListener<T> {
    fun onSwitchChanged(item: T, callback: NotificationsHelper.NotificationCallback): Boolean
}
