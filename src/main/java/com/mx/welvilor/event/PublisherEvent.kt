/*
 * Carries a nullable publisher bean; onEvent hands this instance to EventBusRegistry.register, and
 * getPublisher returns the bean unchanged.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver
import com.mx.welvilor.module.PublisherBean

class PublisherEvent(private val publisher: PublisherBean?) : EventReceiver {
    fun getPublisher(): PublisherBean? = publisher
    override fun onEvent() {
        EventBusRegistry.register(this)
    }
}
