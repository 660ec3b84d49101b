/*
 * Holds a nullable feed item for readers through getFeedItem; onEvent passes this instance to
 * EventBusRegistry.register.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver
import com.mx.welvilor.module.FeedItem

class FeedItemUpdateEvent(private val feedItem: FeedItem?) : EventReceiver {
    fun getFeedItem(): FeedItem? = feedItem
    override fun onEvent() {
        EventBusRegistry.register(this)
    }
}
