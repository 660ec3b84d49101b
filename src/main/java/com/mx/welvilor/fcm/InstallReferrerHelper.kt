/*
 * Fetches the Play install referrer once per app start, unless recent UTM data is already known,
 * and hands the referrer string to TakaReferrerReceiver.parseReferrer. start() builds the shared
 * referrerClient and connects; the listener's setup callback reads that same client, so start()
 * must have assigned it before the callback runs.
 */
package com.mx.welvilor.fcm

import android.content.Context
import android.text.TextUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.mx.welvilor.App
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.SharedPrefUtils
import java.util.concurrent.TimeUnit

object InstallReferrerHelper {
    private lateinit var referrerClient: InstallReferrerClient
    fun start(context: Context) {
        // Skips the connection entirely while the stored campaign data is still considered fresh.
        if (haveValidUTMData()) {
            return
        }
        try {
            referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(InstallReferrerListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun haveValidUTMData(): Boolean {
        val hasSource = !TextUtils.isEmpty(WelvilorAnalyticsLogger.utmSource) ||
                !TextUtils.isEmpty(WelvilorAnalyticsLogger.utmCampaign) ||
                !TextUtils.isEmpty(WelvilorAnalyticsLogger.utmMedium)
        // True only if some UTM field is non-empty and the stored time is within 90 days; a stored
        // time from 10 days ago gives true, while a missing key reads 0, which is far in the past,
        // so the referrer is fetched again.
        return hasSource && SharedPrefUtils.getPreferences(App.getApp()).getLong("key_last_install_referrer_time", 0) + TimeUnit.DAYS.toMillis(90) >= System.currentTimeMillis()
    }

    /**
     * Handles the result of startConnection and closes the connection once it has an answer.
     */
    private class InstallReferrerListener internal constructor() : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            try{
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // 连接成功， 读取referrer
                        val referrerUrl = referrerClient.installReferrer?.installReferrer
                        // The referrer URL may be null here when the referrer details are absent.
                        TakaReferrerReceiver.parseReferrer(referrerUrl)
                        // The connection is ended on success and on any other response code;
                        // errors from reading are caught and printed below.
                        referrerClient.endConnection()
                    }
                    else ->

                        referrerClient.endConnection()
                }
            }catch (ex : Exception){
                ex.printStackTrace()
            }
        }

        override fun onInstallReferrerServiceDisconnected() {}
    }

}
