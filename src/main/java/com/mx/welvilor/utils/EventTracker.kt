/*
 * Builds and sends analytics events for login, follow, settings, game, thumbnail-setting and
 * deep-link actions. Each method creates an AnalyticsEvent by name, attaches its parameters and
 * sends it immediately, with nothing shared between calls. Integer source codes are converted to
 * page names by PageNameResolver.toPageName. A FromStack is sent as its toString form, or null
 * when absent. Only trackDeepLink derives parameters itself, using buildQueryJson to flatten the
 * URI's query string into JSON.
 */
package com.mx.welvilor.utils

import android.net.Uri
import android.text.TextUtils
import com.mx.welvilor.analytics.AnalyticsEvent
import com.mx.welvilor.fromstack.FromStack
import org.json.JSONObject

object EventTracker {

    /**
     * The login and follow events send the same keys under different event names. Dashboards that
     * read these events depend on the exact key strings.
     */
    fun trackLoginClicked(
        type: String?,
        source: Int?,
        action: String?,
        from: FromStack?
    ) {
        val event = AnalyticsEvent.create("loginClicked")
        event.withParam("type", type)
        event.withParam("source", PageNameResolver.toPageName(source))
        event.withParam("action", action)
        event.withParam("fromstack", from?.toString())
        event.send()
    }

    fun trackLoginSucceed(
        type: String?,
        source: Int?,
        action: String?,
        from: FromStack?
    ) {
        val event = AnalyticsEvent.create("loginSucceed")
        event.withParam("type", type)
        event.withParam("source", PageNameResolver.toPageName(source))
        event.withParam("action", action)
        event.withParam("fromstack", from?.toString())
        event.send()
    }

    /**
     * Opaque URIs, such as mailto:x, cannot be queried for parameters because Android's Uri throws
     * on them. They therefore yield an empty string, as does a missing name set. For example,
     * ?id=5&ref=a becomes {"id":"5","ref":"a"}, with key order not guaranteed by HashMap. A
     * repeated name keeps only its first value, and a=, which yields an empty string rather than
     * null, is kept as "".
     */
    private fun buildQueryJson(uri: Uri): String {
        if (uri.isOpaque) {
            return ""
        }
        val names = uri.queryParameterNames ?: return ""
        val params = HashMap<String, String>()
        names.forEach { name ->
            val value = uri.getQueryParameter(name)
            if (value != null) {
                params[name] = value
            }
        }
        return JSONObject(params).toString()
    }

    fun trackLoginOpened(source: Int?, action: String?, from: FromStack?) {
        val event = AnalyticsEvent.create("loginOpened")
        event.withParam("source", PageNameResolver.toPageName(source))
        event.withParam("action", action)
        event.withParam("fromstack", from?.toString())
        event.send()
    }

    fun trackSettingClicked(source: String?, from: FromStack?) {
        val event = AnalyticsEvent.create("settingClicked")
        event.withParam("source", source)
        event.withParam("fromstack", from?.toString())
        event.send()
    }

    /**
     * Unlike the login events, source here is a non-null Int, and suggestType must be provided.
     */
    fun trackUnfollowClicked(source: Int, publisherId: String?, from: FromStack?,
                             suggestType: String) {
        val event = AnalyticsEvent.create("unfollowClicked")
        event.withParam("source", PageNameResolver.toPageName(source))
        event.withParam("publisherID", publisherId)
        event.withParam("fromstack", from?.toString())
        event.withParam("suggestType", suggestType)
        event.send()
    }

    fun trackDeepLink(uri: Uri?) {
        if (uri == null) {
            return
        }
        val type = if (TextUtils.equals(uri.getQueryParameter("type"), "live")) {
            "live"
        } else {
            uri.lastPathSegment
        }
        val event = AnalyticsEvent.create("deepLinkClicked")
        event.withParam("dpType", type)
        event.withParam("params", buildQueryJson(uri))
        event.send()
    }

    fun trackGameStart(gameId: String?, gameName: String?, source: String?) {
        val event = AnalyticsEvent.create("gameStart")
        event.withParam("gameID", gameId)
        event.withParam("gameName", gameName)
        event.withParam("source", source)
        event.send()
    }

    fun trackThumbnailSwitch(status: String?) {
        val event = AnalyticsEvent.create("animatedThumbnailSwitch")
        event.withParam("status", status)
        event.send()
    }

    fun trackFollowClicked(source: Int,
                           publisherId: String?,
                           from: FromStack?,
                           suggestType: String) {
        val event = AnalyticsEvent.create("followClicked")
        event.withParam("source", PageNameResolver.toPageName(source))
        event.withParam("publisherID", publisherId)
        event.withParam("fromstack", from?.toString())
        event.withParam("suggestType", suggestType)
        event.send()
    }

    /**
     * Field order differs from trackFollowClicked, but the publisherID, source and fromstack keys
     * are the same, so the two events can be matched.
     */
    fun trackFollowSucceed(
        type: String?,
        pubId: String?,
        source: Int?,
        from: FromStack?
    ) {
        val event = AnalyticsEvent.create("followSucceed")
        event.withParam("type", type)
        event.withParam("publisherID", pubId)
        event.withParam("source", PageNameResolver.toPageName(source))
        event.withParam("fromstack", from?.toString())
        event.send()
    }

}
