/*
 * Carries an Int position; post sends a new instance straight to the default EventBus, while
 * onEvent instead hands it to EventBusRegistry.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver
import org.greenrobot.eventbus.EventBus

class PositionEvent(private val pos: Int) : EventReceiver {
    fun getPos(): Int = pos

    companion object {
        fun post(pos: Int) {
            EventBus.getDefault().post(PositionEvent(pos))
        }
    }

    override fun onEvent() {
        EventBusRegistry.register(this)
    }
}
