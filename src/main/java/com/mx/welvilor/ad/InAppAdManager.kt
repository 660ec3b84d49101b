/*
 * Loads the ad placement named by name and hands the resulting feed item to an InAppVideoListener.
 * The placement, start index and interval are only read in the callback registered with
 * MxAdManager, so ad stays null and loadAd does nothing until that callback has run. loadAd
 * subscribes this manager to the placement and triggers an immediate load. onAdLoaded then
 * converts the placement through AdFeedService, stamps the item with the cached position and
 * stores it in currentAd. loadingAd blocks overlapping loads and is cleared on each success or
 * failure path.
 */
package com.mx.welvilor.ad

import com.mx.welvilor.feed.model.FeedItemExtra
import com.torvitec.monetize.AdManager
import com.torvitec.monetize.MxAdManager
import com.torvitec.monetize.v2.Ad2
import com.torvitec.monetize.v2.AdListener
import com.torvitec.monetize.v2.placement.AdPlacement

/**
 *  wrap the api of original ad and make it easy to use.
 */
class InAppAdManager(val name: String, var listener: InAppVideoListener?) : AdListener<AdPlacement> {

    var position = 0 // used to cache the target position that loadAd.

    var interval = 0
    var start = 0
    var currentAd: FeedItemExtra? = null
    var loadingAd = false
    private var ad: AdPlacement? = null

    init {
        MxAdManager.getInstance().addReleasable(object : MxAdManager.Releasable {
            override fun release() {
                ad = AdManager.getInstance().getAdConfig(name)
                ad?.let {
                    start = it.startIndex
                    interval = it.interval
                }
            }
        })
    }

    fun release() {
        ad?.removeListener(this)
        listener = null
    }

    /**
     * Loads at the cached position plus interval only once the page moves past that position, e.g.
     * cached 3, interval 5, pageChanged(4) loads at 8.
     */
    fun pageChanged(position: Int) {
        if (position > this.position && interval > 2) {
            loadAd(this.position + interval) // next
        }
    }

    fun loadAd(position: Int = start, refreshList: Boolean = false) {
        if (loadingAd) {
            // While a load is pending only the target is updated; the result reads position when
            // it arrives, so it is stamped with the new one.
            if (refreshList) {
                currentAd = null
                this.position = position
            }
            return
        }
        currentAd = null
        this.position = position
        ad?.apply {
            // Removing first keeps a single registration across repeated loads.
            removeListener(this@InAppAdManager)
            addListener(this@InAppAdManager)
            loadingAd = true
            loadImmediately()
        }
    }

    override fun onAdConfigChanged(ad: AdPlacement?) {}
    override fun onAdClicked(ad: AdPlacement?, actualAd: Ad2?) {}
    override fun onAdClosed(ad: AdPlacement?, actualAd: Ad2?) {}
    override fun onAdOpened(ad: AdPlacement?, actualAd: Ad2?) {}

    override fun onAdLoaded(ad: AdPlacement?, actualAd: Ad2?) {
        if (ad == null) {
            loadingAd = false
            return
        }
        AdFeedService.fetchInVideoFeedAd(ad, object : AdFeedService.AdLoadListener {
            override fun onAdLoaded(it: FeedItemExtra) {
                loadingAd = false
                it.position = position
                currentAd = it
                listener?.onAdReady(it)
            }

            override fun onAdFailed() {
                loadingAd = false
                this@InAppAdManager.ad?.onConfigReady(EmptyAdConfig())
            }
        })
    }

    override fun onAdFailedToLoad(ad: AdPlacement?, actualAd: Ad2?, error: Int) {
        loadingAd = false
    }

    interface InAppVideoListener {
        fun onAdReady(ad: FeedItemExtra)
    }
}
