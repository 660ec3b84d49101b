/*
 * Decides whether an interstitial may be shown and tracks which activity is in front. Registered
 * as activity lifecycle callbacks, it keeps a weak reference to the most recently resumed
 * activity. As a presenter listener it records when an ad opens and dismisses ads that are
 * clicked. loadConfig reads the placement's enable flag, grace period and interval, and canShowAd
 * weighs them against the construction time and the last open time.
 */
package com.torvitec.monetize.v2.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.Reason;

import java.lang.ref.WeakReference;

import app.log.AppLogger;

import org.json.JSONObject;

public class InterstitialPolicy implements AdListener<InterstitialAdPresenter>, Application.ActivityLifecycleCallbacks {
    private SharedPreferences prefs;
    private int intervalMinutes;
    private int graceMinutes;
    private long lastOpenedTime;
    /**
     * Starts the grace period when the policy object is created, not when config arrives.
     */
    private long graceStartTime = System.currentTimeMillis();
    private String placement;
    private boolean enabled;

    private WeakReference<Activity> currentActivity;

    public InterstitialPolicy(String placement) {
        this.placement = placement;
    }

    /**
     * Example: with graceMinutes 5 this reports cooling down for 300000 ms after construction, and
     * with intervalMinutes 2 for 120000 ms after each open. A disabled policy always counts as
     * cooling down, and a value of -1 skips its check. lastOpenedTime starts at 0, so the interval
     * check passes until the first open.
     */
    protected boolean isCoolingDown() {
        if (!enabled) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (graceMinutes > 0) {
            if (now - graceStartTime < graceMinutes * 60 * 1000) {
                return true;
            }
        }

        if (intervalMinutes > 0) {
            if (now - lastOpenedTime < intervalMinutes * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAdLoaded(InterstitialAdPresenter interstitial, Ad2 adItem) {

    }

    @Override
    public void onAdOpened(InterstitialAdPresenter interstitial, Ad2 adItem) {
        AppLogger.logWarningTagged("IntersPolicy","onAdOpened : " + placement + " : " + adItem.getType() + " : " + adItem.getId());
        lastOpenedTime = System.currentTimeMillis();
        if (prefs != null) {
            prefs.edit().putLong("lastInterstitialAdOpenedTime_", lastOpenedTime).apply();
        }
    }

    @Override
    public void onAdClosed(InterstitialAdPresenter interstitial, Ad2 adItem) {

    }

    @Override
    public void onAdClicked(InterstitialAdPresenter interstitial, Ad2 adItem) {
        // A click dismisses the ad and asks the presenter to load the next one.
        adItem.dismiss(Reason.CLICKED);
        interstitial.loadIfNeeded();
    }

    @Override
    public void onAdConfigChanged(InterstitialAdPresenter interstitial) {

    }

    @Override
    public void onAdFailedToLoad(InterstitialAdPresenter peekingDetailAd, Ad2 adItem, int errorCode) {

    }

    public boolean canShowAd() {
        return !isCoolingDown();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLogger.logWarningTagged("IntersPolicy","onActivityCreated : " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLogger.logWarningTagged("IntersPolicy","onActivityStarted : " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLogger.logWarningTagged("IntersPolicy","onActivityResumed : " + activity.getClass().getName());
        // Held weakly so a destroyed activity can be collected. Only a resume updates it, so a
        // paused activity stays current until another one resumes.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLogger.logWarningTagged("IntersPolicy","onActivityPaused : " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLogger.logWarningTagged("IntersPolicy","onActivityStopped : " + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLogger.logWarningTagged("IntersPolicy","onActivityDestroyed : " + activity.getClass().getName());

    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void loadConfig(JSONObject config) {
        // Reset before reading, so a missing or disabled section leaves ads blocked through
        // isCoolingDown.
        enabled = false;
        JSONObject configForPlacement = config.optJSONObject(placement);
        if(configForPlacement == null){
            return;
        }
        try{
            if("1".equals(configForPlacement.optString("enable"))) {
                enabled = true;
                try {
                    // A missing, non-numeric, zero or negative value becomes -1, which disables
                    // that limit; the two keys are parsed independently.
                    graceMinutes = Integer.parseInt(configForPlacement.getString("gracePeriodMinutes"));
                    graceMinutes = graceMinutes > 0 ? graceMinutes : -1;
                } catch (Exception ignored) {
                    graceMinutes = -1;
                }
                try {
                    intervalMinutes = Integer.parseInt(configForPlacement.getString("intervalMinutes"));
                    intervalMinutes = intervalMinutes > 0 ? intervalMinutes : -1;
                } catch (Exception ignored) {
                    intervalMinutes = -1;
                }
            }
        }catch (Exception ex){
            enabled = false;
            ex.printStackTrace();
        }
    }
}
