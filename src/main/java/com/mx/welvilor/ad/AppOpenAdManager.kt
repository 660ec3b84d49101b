/*
 * Loads and displays the "startupAd" interstitial from AdManager and acts as that ad's own
 * listener. loadAd resets the state flags and starts loading. showAd attaches the listener and
 * displays at once if the ad is ready; otherwise onAdLoaded displays it when loading ends. The
 * displaying and adFailed flags make display and failure reporting happen at most once per load,
 * and closing the ad detaches the listener on the main looper.
 */
package com.mx.welvilor.ad

import android.os.Handler
import android.os.Looper
import com.mx.ad.EmptyAdListener
import com.torvitec.monetize.AdManager
import com.torvitec.monetize.mxads.util.PendingTaskRunner
import com.torvitec.monetize.v2.Ad2
import com.torvitec.monetize.v2.interstitial.InterstitialManager

object AppOpenAdManager :  EmptyAdListener<InterstitialManager>() {

    private var appOpenAd: InterstitialManager? = null
    private var displaying = false
    private val handler = Handler(Looper.getMainLooper())
    private var adFailed = false

    fun loadAd() {
        if (appOpenAd == null) {
            appOpenAd = AdManager.getInstance().getAd("startupAd")
        }
        appOpenAd?.loadIfNeeded()
        if (appOpenAd == null) {
            AdRetryController.onRetryLimit()
        }
        displaying = false
        adFailed = false
    }

    fun releaseAd() {
        if (!displaying) {
            appOpenAd?.removeListener(this)
            if (!adFailed) {
                AdRetryController.onRetryLimit()
            }
        }
    }

    fun showAd() {
        // Removing before adding keeps repeated showAd calls from registering the listener twice.
        appOpenAd?.removeListener(this)
        appOpenAd?.addListener(this)
        if (isAdLoaded()) {
            displaying = true
            appOpenAd?.display(null)
        }
    }

    private fun isAdLoaded(): Boolean {
        return appOpenAd?.isReady == true
    }

    override fun onAdFailedToLoad(interstitialManager: InterstitialManager?, ad: Ad2?, error: Int) {
        // Only the first failure after loadAd reaches AdRetryController.
        if (adFailed) return
        adFailed = true
        AdRetryController.onRetryLimit()
    }

    override fun onAdLoaded(interstitialManager: InterstitialManager?, ad: Ad2?) {
        if (displaying) return
        displaying = true
        interstitialManager?.display(null)
    }

    private object AdClosedTask : Runnable {
        override fun run() {
            appOpenAd?.removeListener(AppOpenAdManager)
        }
    }

    override fun onAdClosed(interstitialManager: InterstitialManager?, ad: Ad2?) {
        AdRetryController.onCooldownEnd()
        // Detaching is deferred to a later main-looper message instead of happening inside the
        // listener's own callback.
        handler.post(AdClosedTask)
    }

    fun forceClose() {
        PendingTaskRunner.runPending()
    }

    /** Loads the startup ad ahead of the next start (silent push). */
    object StartupAdLoader {
        @JvmStatic
        fun preload() {
            loadAd()
        }
    }

}
