/*
 * Wraps one Int value; onEvent passes this instance, value included, to EventBusRegistry.register.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver

class IntValueEvent(private val value: Int) : EventReceiver {
    fun getValue(): Int = value

    override fun onEvent() {
        EventBusRegistry.register(this)
    }
}
