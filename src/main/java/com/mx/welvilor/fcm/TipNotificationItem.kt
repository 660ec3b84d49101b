package com.mx.welvilor.fcm

/** The notifications list names the tip row NotificationTip. */
typealias NotificationTip = TipNotificationItem

class TipNotificationItem {

    /**
     * Any two instances compare equal, and the class-based hash keeps that consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
