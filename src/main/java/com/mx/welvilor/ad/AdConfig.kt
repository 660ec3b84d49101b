package com.mx.welvilor.ad

import com.torvitec.monetize.AdManager

/**
 * The top-view video ad (the "topViewVideoAd" placement of the ad config) that opens the feed:
 * fetched ahead at the splash or on a silent push, and fetched again once a shown one has
 * finished.
 */
class AdConfig private constructor() {

    /**
     * Starts loading the top-view ad. Nothing happens before the ad SDK has its config, or while
     * the placement is disabled or inside its no-ad window.
     */
    fun prefetch() {
        AdManager.getInstance()?.topViewAd?.loadImmediately()
    }

    /** The shown top-view ad is used up; the next one is fetched for the next start. */
    fun onAdFinished() {
        prefetch()
    }

    object TopViewAdLoader {
        @JvmStatic
        fun preload() {
            config.prefetch()
        }
    }

    companion object {
        @JvmField
        val config = AdConfig()

        @JvmField
        val instance = config
    }
}
