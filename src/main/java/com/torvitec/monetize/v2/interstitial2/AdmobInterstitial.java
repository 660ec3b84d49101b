package com.torvitec.monetize.v2.interstitial2;

import android.content.Context;
import android.os.Handler;

import app.log.AppLogger;
import com.google.android.gms.ads.InterstitialAd;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.AdRequest;
import com.torvitec.monetize.v2.Reason;

import org.json.JSONObject;

/**
 * Standalone wrapper. Its loading state comes from the pending failure report and the SDK object,
 * not from a flag, and load results are never suppressed.
 */
public class AdmobInterstitial extends com.google.android.gms.ads.AdListener implements Interstitial {

    private InterstitialAd ad;
    private AdListener listener;
    private final String id;
    private final JSONObject config;
    private String type;
    private boolean disabled;
    private long lastLoadTime;
    private Runnable retryTask;
    private final Handler handler;
    private int timeoutMillis = -1;
    private AdRequest requestFactory;

    public AdmobInterstitial(Context context, String id, String type, AdRequest requestFactory,
                             JSONObject config) {
        this.type = type;
        this.requestFactory = requestFactory;
        ad = new InterstitialAd(context);
        this.id = id;
        this.config = config;
        // Uses the constructing thread's looper, so this must be created on a thread that has one;
        // failure reports run there.
        handler = new Handler();
        ad.setAdUnitId(id);
        ad.setAdListener(this);
    }

    @Override
    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public boolean isLoading() {
        // A pending failure report counts as loading, so during its 100 ms delay the ad is not
        // treated as idle.
        return retryTask != null || ad.isLoading();
    }

    @Override
    public JSONObject getConfig() {
        return config;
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
    public void onAdClosed() {
        AppLogger.logWarningTagged("admobInters", "onAdClosed : " + ad.getAdUnitId());
        if (listener != null) listener.onAdClosed(this, this);
    }

    @Override
    public boolean isLoaded() {
        // Not gated on a loading state; only disable() and expiry are checked here.
        return !disabled && ad.isLoaded() && !isExpired();
    }

    @Override
    public void onAdLeftApplication() {
        AppLogger.logWarningTagged("admobInters", "onAdLeftApplication : " + ad.getAdUnitId());
    }

    public boolean isExpired() {
        // A timeout of zero or below means a loaded ad never expires.
        return timeoutMillis > 0 && System.currentTimeMillis() - lastLoadTime > timeoutMillis;
    }

    @Override
    public void onAdOpened() {
        AppLogger.logWarningTagged("admobInters", "onAdOpened : " + ad.getAdUnitId());
        if (listener != null) listener.onAdOpened(this, this);
    }

    @Override
    public void onAdLoaded() {
        AppLogger.logWarningTagged("admobInters", "loaded : " + ad.getAdUnitId());
        // Set before notifying, so the listener's isLoaded() check measures expiry from this load.
        lastLoadTime = System.currentTimeMillis();
        if (listener != null) listener.onAdLoaded(this, this);
    }

    @Override
    public void show() {
        ad.show();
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
        AppLogger.logWarningTagged("admobInters", "load : " + ad.getAdUnitId());
        // A fresh load re-enables an ad that disable() turned off.
        disabled = false;
        try {
            ad.loadAd(requestFactory.createRequest(type));
        } catch (Throwable th) {
            th.printStackTrace();
            // A request that throws synchronously is reported as a failure 100 ms later, never
            // from within load() itself.
            retryTask = new Runnable() {
                @Override
                public void run() {
                    retryTask = null;
                    if (listener != null)
                        listener.onAdFailedToLoad(AdmobInterstitial.this, AdmobInterstitial.this, 1000008);
                }
            };
            handler.postDelayed(retryTask, 100);
        }
    }

    @Override
    public void onAdFailedToLoad(int error) {
        AppLogger.logWarningTagged("admobInters", "failed : " + ad.getAdUnitId() + " : " + error);
        if (listener != null) listener.onAdFailedToLoad(this, this, error);
    }
}
