/*
 * Wraps the Facebook ads SDK InterstitialAd for the placement queue. load sets loading and posts
 * the SDK load to the main looper, and the SDK callbacks clear loading and forward to the
 * AdListener. A dismissal is reported as a close. Display and impression callbacks are only
 * logged, so no opened event is forwarded. A load failure passes the SDK error code, or a fixed
 * code when there is no error object or the load call throws.
 */
package com.torvitec.monetize.v2.interstitial2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.log.AppLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;

import org.json.JSONObject;

public class FacebookInterstitial implements Interstitial, InterstitialAdListener {

    private AdListener listener;
    private InterstitialAd facebookAd;
    private final String id;
    private final JSONObject config;
    private String type;
    /**
     * loading is set by load and cleared on loaded, on error, or when loadAd throws.
     */
    private boolean disabled, loading;
    private long lastLoadTime;
    private final Handler handler;
    private int timeoutMillis = -1;

    public FacebookInterstitial(Context context, String id, String type, JSONObject config) {
        this.id = id;
        this.type = type;
        this.config = config;
        // Main looper, so loadAd always runs on the main thread whatever thread called load.
        handler = new Handler(Looper.getMainLooper());
        facebookAd = new InterstitialAd(context, id);
        facebookAd.setAdListener(this);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public JSONObject getConfig() {
        return config;
    }

    public boolean isExpired() {
        // Example: with a timeout of 30000, an ad loaded at time t expires after t+30000; without
        // a positive timeout it never expires.
        return timeoutMillis > 0 && System.currentTimeMillis() - lastLoadTime > timeoutMillis;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isLoaded() {
        // The loaded state comes from the SDK, not from a field here, and dismiss and expiry can
        // override it.
        return !disabled && facebookAd.isAdLoaded() && !isExpired();
    }

    @Override
    public void onAdClicked(Ad ad) {
        AppLogger.logWarningTagged("FacebookInterstitial", "clicked : " + facebookAd.getPlacementId());
        final AdListener listener = this.listener;
        if (listener != null) listener.onAdClicked(this, this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        loading = false;
        AppLogger.logWarningTagged("FacebookInterstitial", "loaded : " + facebookAd.getPlacementId());
        // Recorded for isExpired.
        lastLoadTime = System.currentTimeMillis();
        final AdListener listener = this.listener;
        if (listener != null) listener.onAdLoaded(this, this);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        loading = false;
        // A null error logs an empty message.
        AppLogger.logWarningTagged("FacebookInterstitial", "failed : " + facebookAd.getPlacementId() + " : " + (adError == null ? "" : adError.getErrorMessage()));
        final AdListener listener = this.listener;
        if (listener != null)
            listener.onAdFailedToLoad(this, this, adError == null ? 1000008 : adError.getErrorCode());
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        AppLogger.logWarningTagged("FacebookInterstitial", "onInterstitialDismissed : " + facebookAd.getPlacementId());
        final AdListener listener = this.listener;
        // The SDK's dismissal is the only source of onAdClosed for this ad.
        if (listener != null) listener.onAdClosed(this, this);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Only logged; listeners get no onAdOpened for this ad.
        AppLogger.logWarningTagged("FacebookInterstitial", "onInterstitialDisplayed : " + facebookAd.getPlacementId());
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AppLogger.logWarningTagged("FacebookInterstitial", "onAdImpression : " + facebookAd.getPlacementId());
    }

    @Override
    public void show() {
        facebookAd.show();
    }

    @Override
    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void dismiss(Reason reason) {
        disabled = true;
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        AppLogger.logWarningTagged("FacebookInterstitial", "load : " + facebookAd.getPlacementId());
        // loading is set before the posted request runs, so isLoading is true from the moment load
        // returns.
        loading = true;
        disabled = false;
        // The load is posted even when the caller is already on the main thread, so loadAd always
        // runs after load returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    facebookAd.loadAd();
                } catch (Throwable th) {
                    // A throw from loadAd is reported straight away inside the posted task, with
                    // no extra delay.
                    loading = false;
                    if (listener != null)
                        listener.onAdFailedToLoad(FacebookInterstitial.this, FacebookInterstitial.this, 1000008);
                    th.printStackTrace();
                }
            }
        });
    }
}
