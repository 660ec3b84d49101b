/*
 * Carries a user location; post builds an instance and calls onEvent, which registers it with
 * EventBusRegistry.
 */
package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver
import com.mx.welvilor.module.UserLocation

class LocationEvent(private val location: UserLocation) : EventReceiver {
    fun getLocation(): UserLocation = location

    companion object {
        fun post(location: UserLocation) {
            LocationEvent(location).onEvent()
        }
    }

    override fun onEvent() {
        // Inside apply, this still refers to the LocationEvent, so the event itself is what gets
        // registered.
        this@LocationEvent.apply {
            EventBusRegistry.register(this)
        }
    }

}
