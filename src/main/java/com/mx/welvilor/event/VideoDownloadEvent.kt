package com.mx.welvilor.event

import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.EventReceiver

class VideoDownloadEvent(s: String?) : EventReceiver {

    companion object {
        /**
         * Goes through onEvent and EventBusRegistry, not EventBus.post.
         */
        fun post(s: String?) {
            VideoDownloadEvent(s).onEvent()
        }
    }

    override fun onEvent() {
        EventBusRegistry.register(this)
    }
}
