/*
 * Carries a feed item id; post builds an instance and runs onEvent, which registers it with
 * EventBusRegistry.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver

class RemoveVideoEvent : EventReceiver {
    /**
     * The only constructor sets this, so reading it never throws.
     */
    lateinit var feedItemId: String

    constructor(feedItemId: String) {
        this.feedItemId = feedItemId
    }

    companion object {
        fun post(feedItemId: String) {
            RemoveVideoEvent(feedItemId).onEvent()
        }
    }

    override fun onEvent() {
        this@RemoveVideoEvent.apply {
            EventBusRegistry.register(this)
        }
    }
}
