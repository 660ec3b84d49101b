/*
 * Holds one user action as an event id, an action string and a timestamp. Its string form is that
 * data as JSON, encoded in Base64. Equality and hashing use all three fields.
 */
package com.mx.welvilor.preload

import android.util.Base64

import com.mx.welvilor.api.HttpClient

import org.json.JSONObject

internal class ActionEvent(
    private val eventId: String,
    private val action: String,
    private val timestamp: Long = HttpClient.getServerTime()
) {
    override fun toString(): String {
        val map = HashMap<String, Any?>().apply {
            put("id", eventId)
            put("ac", action)
            put("t", timestamp)
        }
        // NO_WRAP keeps the output on one line. Key order comes from a HashMap, so the same event
        // can encode in a different field order.
        return JSONObject(map).toString().toByteArray().let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionEvent) return false

        return eventId == other.eventId && action == other.action && timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        var result = eventId.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
