/*
 * Receives ad-manager callbacks and copies fields of a loaded ad config into analytics custom
 * params. Only the two config callbacks do anything; the other overrides are empty. onConfigLoaded
 * reads "version" and "adGroupName" in separate try blocks, so a failure on one does not skip the
 * other.
 */
package com.mx.welvilor.utils

import android.app.Application

import com.mx.welvilor.analytics.Analytics
import com.torvitec.monetize.MxAdManager
import com.torvitec.monetize.v2.Ad2

import org.json.JSONObject

class AdConfigListener(private val application: Application) : MxAdManager.AdListener {

    override fun onConfigUpdated(jsonObject: JSONObject) {
        WelvilorAnalyticsLogger.logLoadedDefaultAdConfig()
    }

    override fun onAdException(e: Throwable) {

    }

    override fun onAdLoaded(ad: Ad2) {

    }

    override fun onAdClosed(ad: Ad2) {

    }

    override fun onAdStringReady(message: String) {

    }

    override fun onConfigLoaded(jsonObject: JSONObject) {
        try {
            val version = jsonObject.optString("version")
            if ("" != version.trim { it <= ' ' }) Analytics.setCustomParam(application, "adVersion", version)
        } catch (e: Exception) {
        }
        try {
            val adGroupName = jsonObject.optString("adGroupName")
            // A missing or blank name sets nothing and skips the config-loaded event.
            if ("" != adGroupName.trim { it <= ' ' }) {
                Analytics.setCustomParam(application, "adGroupName", adGroupName)
                WelvilorAnalyticsLogger.logAdConfigLoaded()
            }
        } catch (e: Exception) {
        }
    }

}
