/*
 * Carries a nullable string id; calling onEvent hands this same instance to
 * EventBusRegistry.register with the id unchanged.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver

class FollowerIdEvent(private val id: String?) : EventReceiver {
    fun getId(): String? = id

    override fun onEvent() {
        EventBusRegistry.register(this)
    }

    companion object {
    }
}
