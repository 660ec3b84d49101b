/*
 * Turns an ad placement into a feed item. It takes the video id from the placement's view-ad
 * renderer and submits it through WelvilorApi. The returned item is tagged with the renderer and
 * handed to an AdLoadListener. Each network error re-enters the fetch with a higher retry count,
 * so the callback and the fetch call each other until success or the limit.
 */
package com.mx.welvilor.ad

import android.text.TextUtils
import com.mx.welvilor.feed.model.FeedItemExtra
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.HttpClient
import com.torvitec.monetize.v2.placement.AdPlacement
import com.torvitec.monetize.v2.placement.ViewAd
import com.torvitec.monetize.v2.placement.ViewAdRenderer

object AdFeedService {

    interface AdLoadListener {
        fun onAdLoaded(ad: FeedItemExtra)
        fun onAdFailed()
    }

    fun fetchInVideoFeedAd(ad: AdPlacement, adLoadListener: AdLoadListener, retry: Int = 0) {
        val viewAd = ad.viewAd
        if (viewAd !is ViewAd) {
            adLoadListener.onAdFailed()
            return
        }
        val adViewRenderer = viewAd.renderer
        // A placement whose renderer or view model is null yields no id, so it fails at once
        // without a request.
        if (TextUtils.isEmpty(adViewRenderer?.createViewModel()?.videoId)) {
            adLoadListener.onAdFailed()
        } else {
            WelvilorApi.submitContent(
                adViewRenderer?.createViewModel()?.videoId, "r_shortv",
                AdLoadCallback(adLoadListener, adViewRenderer, retry, ad)
            )
        }
    }

    class AdLoadCallback constructor(
        private val adLoadListener: AdLoadListener, private val renderer: ViewAdRenderer?,
        private val retry: Int, private val ad: AdPlacement
    ) : HttpClient.ResultCallback<FeedItemExtra> {

        override fun processResult(value: FeedItemExtra?): FeedItemExtra? = value

        override fun onSuccess(t: FeedItemExtra?) {
            if (t == null) {
                adLoadListener.onAdFailed()
                return
            }
            t.setAd(renderer)
            adLoadListener.onAdLoaded(t)
        }

        override fun onError(code: Int, message: String?) {
            // Up to three retries before giving up
            if (retry + 1 > 3) {
                adLoadListener.onAdFailed()
            } else {
                fetchInVideoFeedAd(ad, adLoadListener, retry + 1)
            }
        }
    }
}
