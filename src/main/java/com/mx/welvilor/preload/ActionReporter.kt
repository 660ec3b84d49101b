/*
 * Keeps only the most recent reported action and hands it out Base64-encoded.
 */
package com.mx.welvilor.preload

import android.text.TextUtils

object ActionReporter {
    private var lastEvent: ActionEvent? = null

    fun report(eventId: String?, action: String) {
        // A null or empty id is ignored and the earlier event is kept.
        if (!TextUtils.isEmpty(eventId)) {
            lastEvent = ActionEvent(eventId!!, action)
        }
    }

    fun getLastEncoded() : String? {
        return lastEvent?.toString()
    }
}
