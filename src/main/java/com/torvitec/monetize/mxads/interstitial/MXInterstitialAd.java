/*
 * Interstitial that fetches and shows ads through an MXAdRequest, with itself as the request's
 * listener, and reports each stage as an AdTracking event. load() is gated by canLoad and the
 * inherited loaded and expired state, while the request's callbacks (onAdFetched, onCachedAdReady,
 * onError) record the result and set the expiry the request gives. show() hands off to the
 * request; shown, clicked and closed callbacks then come back here, and a close re-enables loading
 * and, with preload on, fetches the next ad at once.
 */
package com.torvitec.monetize.mxads.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.mxads.util.AdListener;
import com.torvitec.monetize.mxads.util.MXAdRequest;
import com.torvitec.monetize.v2.interstitial2.AbstractInterstitial;
import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdTracking;

import java.util.Map;

import org.json.JSONObject;

/**
 * Interstitial ad backed by an {@link MXAdRequest}.
 */
public class MXInterstitialAd extends AbstractInterstitial
        implements AdListener, ConfigListener {

    /**
     * False while an ad is fetched or cached. It becomes true again after onAdClosed() or onError(),
     * which lets load() proceed.
     */
    private boolean canLoad;
    /**
     * Read from the "preload" config key with a default of true; stays false when no configuration
     * is given.
     */
    private boolean preload;
    /**
     * Start of the current load, included in the params of every tracking event.
     */
    private long loadStartTime;
    private MXAdRequest adRequest;
    private JSONObject config;


    public MXInterstitialAd(final Context context, String placement, String type, Bundle extras,
                            JSONObject configuration) {
        super(context, placement, type, extras);
        MXAdRequest.Builder builder = new MXAdRequest.Builder(context, placement);
        builder.setListener(this);
        builder.setPreloadEnabled(true);

        adRequest = builder.build();
        config = configuration;
        canLoad = true;

        if (configuration != null) {
            preload = configuration.optBoolean("preload", true);
        }
    }


    @Override
    public void load() {
        if (isLoaded()) {
            return;
        }

        // A cached ad that expired unshown no longer blocks a new load.
        if (!canLoad && !isExpired()) {
            return;
        }

        // load() clears suppressed, while the preload in onAdClosed() sets it before calling
        // doLoad().
        suppressed = false;
        super.load();
    }

    @Override
    public JSONObject getConfig() {
        return config;
    }


    /**
     * A cached ad counts as loaded but sends no LOAD_SUCCESS event, and its load time comes from
     * the request rather than from this load.
     */
    @Override
    public void onCachedAdReady() {
        super.onAdLoaded();
        canLoad = false;
        lastLoadTime = adRequest.getLoadTime();
        setTimeout(adRequest.getTimeToExpire());
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        canLoad = true;
        if (preload) {
            suppressed = true;
            doLoad();
        }
    }

    /**
     * Both the inherited state and the request must hold an ad; either alone does not count.
     */
    @Override
    public boolean isLoaded() {
        return super.isLoaded() && adRequest.hasAd();
    }

    /**
     * An ad still held when a new load starts was never shown, so NOT_SHOWN is sent for it first.
     * AD_REQUEST is sent only when loadAd() reports that a request went out.
     */
    @Override
    public void doLoad() {
        loadStartTime = System.currentTimeMillis();
        if (adRequest.hasAd()) {
            AdTracking.sendAdEvent(AdEvent.NOT_SHOWN,
                    AdTracking.buildParamsWithExtras(this, loadStartTime,
                            adRequest.getRequestParams()));

        }
        if (adRequest.loadAd()) {
            AdTracking.sendAdEvent(AdEvent.AD_REQUEST,
                    AdTracking.buildParams(this, loadStartTime));
        }
    }

    @Override
    public void onAdShown() {
        super.onAdOpened();
        canLoad = false;
        AdTracking.sendAdEvent(AdEvent.SHOWN,
                AdTracking.buildParamsWithExtras(this, loadStartTime,
                        adRequest.getRequestParams()));
    }

    @Override
    public void onAdFetched() {
        super.onAdLoaded();
        canLoad = false;
        setTimeout(adRequest.getTimeToExpire());
        AdTracking.sendAdEvent(AdEvent.LOAD_SUCCESS,
                AdTracking.buildParamsWithExtras(this, loadStartTime,
                        adRequest.getRequestParams()));
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        canLoad = false;
        AdTracking.sendAdEvent(AdEvent.CLICKED,
                AdTracking.buildParamsWithExtras(this, loadStartTime,
                        adRequest.getRequestParams()));
    }

    /**
     * If showAd() throws, loading is re-enabled so the next load() can fetch again.
     */
    @Override
    public void show() {
        try {
            adRequest.showAd();
        } catch (Exception error) {
            canLoad = true;
        }
    }

    @Override
    public void onAdClosed(Map<String, Object> extras) {
        Map<String, Object> params = AdTracking.buildParamsWithExtras(this, loadStartTime,
                adRequest.getRequestParams());
        // Caller extras overwrite tracking params with the same key. onAdClosed() then re-enables
        // loading and, with preload on, starts the next load.
        if (extras != null && !extras.isEmpty()) {
            params.putAll(extras);
        }
        AdTracking.sendAdEvent(AdEvent.CLOSED, params);
        onAdClosed();
    }


    /**
     * A failure re-enables loading and reports LOAD_FAIL with the error code.
     */
    @Override
    public void onError(int error) {
        super.onAdFailedToLoad(error);
        canLoad = true;
        AdTracking.sendAdEvent(AdEvent.LOAD_FAIL,
                AdTracking.buildErrorParamsFromCode(this, error, loadStartTime));
    }

    @Override
    public void onConfigReady(HeaderSource source) {
    }
}
