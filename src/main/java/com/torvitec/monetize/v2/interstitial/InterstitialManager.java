/*
 * Owns one placement's DefaultPlacement and passes its events on to any number of listeners on the
 * main thread. loadConfig takes the placement's section of the JSON config. setupAd enables the
 * manager only when its enable value parses to a positive number, then builds an
 * InterstitialConfig from the constructor values and starts loading. loadIfNeeded, isReady and
 * display act on that placement, and the optional noAdTime setting opens a window during which
 * loadIfNeeded refuses to request ads. Config readiness from ConfigListener is passed straight
 * through to the placement.
 */
package com.torvitec.monetize.v2.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.interstitial2.AdPlacement;
import com.torvitec.monetize.v2.interstitial2.DefaultPlacement;

import app.log.AppLogger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class InterstitialManager implements AdListener<AdPlacement>,ConfigListener {

    /**
     * Listeners are notified in the order they were added; a listener added twice is notified
     * twice.
     */
    private List<AdListener<InterstitialManager>> listeners = new LinkedList<>();
    private final int slot;
    private final Application application;
    private final com.torvitec.monetize.v2.panel.AdFactory trackingParams;
    private final Bundle extras;
    private final com.torvitec.monetize.v2.AdRequest adRequest;
    private boolean autoShow;
    AdPlacement currentAd;
    private com.torvitec.monetize.v2.internal.AdParser loaderPolicy;
    private String placement;
    private int priority;
    private Handler handler;
    private long noAdTimeSeconds;
    private boolean enabled;

    public InterstitialManager(Application application, String placement, com.torvitec.monetize.v2.AdRequest adRequest,
                               int slot, com.torvitec.monetize.v2.panel.AdFactory trackingParams,
                               com.torvitec.monetize.v2.internal.AdParser loaderPolicy, int priority, Bundle extras) {
        this.application = application;
        this.placement = placement;
        this.adRequest = adRequest;
        this.slot = slot;
        this.extras = extras;
        this.trackingParams = trackingParams;
        this.loaderPolicy = loaderPolicy;
        this.priority = priority;
        // Tied to the main looper, so every forwarded callback below reaches listeners on the main
        // thread, whatever thread the placement reported from.
        this.handler = new Handler(Looper.getMainLooper());
        if(this.loaderPolicy == null){
            this.loaderPolicy = com.torvitec.monetize.v2.internal.AdParser.DEFAULT;
        }
        autoShow = false;
    }


    /**
     * Returns true only when it actually asked the placement for an ad. Disabled, unset, inside
     * the no-ad window, already exhausted and already ready all return false.
     */
    public boolean loadIfNeeded() {
        if(!enabled || currentAd == null){
            return false;
        }
        if(isInNoAdWindow()){
            return false;
        }
        if(currentAd.isExhausted() || currentAd.isAdReady()){
            return false;
        }
        currentAd.requestShow();
        return true;
    }


    @Override
    public void onAdLoaded(AdPlacement adPlacement, final Ad2 item) {
        // Posting defers delivery until the main looper runs the task, so listeners see the event
        // after this method has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.logWarningTagged("Interstitial2","onAdLoaded : " + item.getId());
                for (AdListener<InterstitialManager> listener : listeners) {
                    listener.onAdLoaded(InterstitialManager.this,item);
                }
            }
        });
    }

    @Override
    public void onAdOpened(AdPlacement adPlacement, final Ad2 item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<InterstitialManager> listener : listeners) {
                    listener.onAdOpened(InterstitialManager.this,item);
                }
            }
        });
    }

    @Override
    public void onAdClosed(AdPlacement adPlacement, final Ad2 item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<InterstitialManager> listener : listeners) {
                    listener.onAdClosed(InterstitialManager.this,item);
                }
            }
        });
    }

    @Override
    public void onAdClicked(AdPlacement adPlacement, final Ad2 item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdListener<InterstitialManager> listener : listeners) {
                    listener.onAdClicked(InterstitialManager.this,item);
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(AdPlacement adPlacement, final Ad2 item, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.logWarningTagged("Interstitial2","onAdFailedToLoad : " + item.getId() + "\terrorCode:" + errorCode);
                for (AdListener<InterstitialManager> listener : listeners) {
                    listener.onAdFailedToLoad(InterstitialManager.this,item,errorCode);
                }
            }
        });
    }

    @Override
    public void onAdConfigChanged(AdPlacement adPlacement) {
    }

    public void removeListener(AdListener<InterstitialManager> adListener) {
        listeners.remove(adListener);
    }

    /**
     * Before any enabled config has been loaded there is no placement, and the notice is dropped.
     */
    @Override
    public void onConfigReady(HeaderSource source) {
        if (this.currentAd != null) {
            this.currentAd.onConfigReady(source);
        }
    }

    public boolean isReady() {
        if(!enabled || currentAd == null){
            return false;
        }
        return currentAd.isExhausted();
    }

    private void setupAd(JSONObject config) {
        if (config == null) {
            return;
        }
        // Reset first so that a disabled section leaves the manager disabled; currentAd is not
        // cleared and keeps the previous placement.
        enabled = false;
        try {
            //如果enable小于等于0也就是关闭
            int enable = getEnableValue(config);
            if (enable > 0) {
                enabled = true;
                InterstitialConfig.InterstitialConfigBuilder builder = new InterstitialConfig.InterstitialConfigBuilder();
                builder.setExtras(extras);
                builder.setPlacement(placement);
                builder.setListener(this);
                builder.setPriority(priority);
                builder.setSlot(slot);
                builder.setContext(application);
                builder.setLoaderPolicy(loaderPolicy);
                builder.setTrackingParams(trackingParams);
                builder.setAdRequest(adRequest);
                builder.setAutoShow(autoShow);
                InterstitialConfig interstitialConfig = builder.build();
                this.currentAd = new DefaultPlacement(interstitialConfig);
                this.currentAd.loadAds(config);
                // A missing noAdTime defaults to 0, which isInNoAdWindow treats as no window.
                noAdTimeSeconds = config.optLong("noAdTime",0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addListener(AdListener<InterstitialManager> adListener) {
        this.listeners.add(adListener);
    }

    /**
     * Examples: "3" gives 3 and enables. "0", "-1" and an empty or missing value give a
     * non-positive result. A non-numeric value such as "yes" fails to parse and yields 0.
     */
    private int getEnableValue(JSONObject config) {
        if (config == null) {
            return 0;
        }
        String enableStr = config.optString("enable");
        if (TextUtils.isEmpty(enableStr)) {
            return 0;
        }
        int enable = 0;
        try {
            enable = Integer.parseInt(enableStr);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return enable;
    }

    /**
     * Shows through the placement directly, without checking enabled or the no-ad window.
     */
    public void display(Activity activity) {
        if(currentAd != null) {
            currentAd.show(activity);
        }
    }

    public void loadConfig(JSONObject config) {
        setupAd(config.optJSONObject(placement));
    }

    public boolean isInNoAdWindow() {
        if(noAdTimeSeconds < 1){
            return false;
        }
        // Worked example: noAdTime 30 gives a 30000 ms window, so this returns true while the
        // current time minus the value from getConfigTimeoutMs is under 30000. Values below 1 skip
        // the check entirely.
        long configTimeout = MxAdManager.getInstance().getConfigTimeoutMs();
        long noAdTimeMS = System.currentTimeMillis() - configTimeout;
        return noAdTimeMS < noAdTimeSeconds * 1000l;
    }
}
