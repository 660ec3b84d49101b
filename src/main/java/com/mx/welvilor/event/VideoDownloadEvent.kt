/*
 * post takes a nullable feed item id, constructs an instance with it, then calls onEvent to hand
 * that instance to EventBusRegistry.register.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver

class VideoDownloadEvent(feedItemId: String?) : EventReceiver {

    companion object {
        fun post(feedItemId: String?) {
            VideoDownloadEvent(feedItemId).onEvent()
        }
    }

    override fun onEvent() {
        EventBusRegistry.register(this)
    }
}
