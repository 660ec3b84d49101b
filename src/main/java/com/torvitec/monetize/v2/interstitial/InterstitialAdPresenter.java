/*
 * Drives one interstitial placement for the current screen. loadConfig hands the placement's JSON
 * section to setupAd, which builds an InterstitialConfig, wraps it in a DefaultPlacement and
 * starts loading, then tries to display at once if the policy allows. A display request either
 * shows after a one-second loading overlay when the placement reports exhausted, or waits for
 * onAdLoaded; the showing and displayPending flags carry state between those two paths. Placement
 * callbacks go to the optional listener with this presenter as the source, and InterstitialPolicy
 * supplies both the current activity and the permission to show.
 */
package com.torvitec.monetize.v2.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.ViewIds;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.interstitial2.AdPlacement;
import com.torvitec.monetize.v2.interstitial2.DefaultPlacement;
import com.wang.avi.AVLoadingIndicatorView;

import app.log.AppLogger;

import org.json.JSONObject;

public class InterstitialAdPresenter implements AdListener<AdPlacement> {

    private final String TAG = "Interstitial";

    AdPlacement adPlacement;
    private final int priority;
    private final Application application;
    private final View loadingView;
    private final AVLoadingIndicatorView progressView;
    private final com.torvitec.monetize.v2.AdRequest adSettings;
    private final com.torvitec.monetize.v2.panel.AdFactory adParams;
    /**
     * showing is set when a display is requested and cleared once the ad is handed to the
     * placement or the attempt is abandoned; displayPending marks a request that is still waiting
     * for onAdLoaded.
     */
    private boolean showing;
    private boolean displayPending;
    private com.torvitec.monetize.v2.internal.AdParser loaderPolicy;
    private AdListener<InterstitialAdPresenter> listener;
    private InterstitialPolicy policy;
    private String ad;
    private Activity activity;
    private Handler handler;
    private Runnable dismissTask;
    private final Bundle extras;
    private int slot;

    public InterstitialAdPresenter(Application application, String ad, InterstitialPolicy policy, com.torvitec.monetize.v2.AdRequest adSettings,
                                   int priority, com.torvitec.monetize.v2.panel.AdFactory adParams,
                                   com.torvitec.monetize.v2.internal.AdParser loaderPolicy, int slot, Bundle extras) {
        this.application = application;
        this.ad = ad;
        this.policy = policy;
        // Inflated without a parent, so its root layout params are dropped; attachToActivity
        // supplies MATCH_PARENT when it adds the view.
        loadingView = LayoutInflater.from(application).inflate(R.layout.loading_ad,null);
        this.adSettings = adSettings;
        this.priority = priority;
        this.extras = extras;
        this.adParams = adParams;
        this.loaderPolicy = loaderPolicy;
        this.slot = slot;
        this.progressView = loadingView.findViewById(ViewIds.loading_progress_view);
        // Bound to the looper of the constructing thread, which is where the delayed show from
        // showWithDelay runs.
        handler = new Handler();
        // A null parser falls back to AdParser.DEFAULT, so the built config never carries null
        // here.
        if(this.loaderPolicy == null){
            this.loaderPolicy = com.torvitec.monetize.v2.internal.AdParser.DEFAULT;
        }
    }

    /**
     * Clears showing before handing off, and shows in the policy's current activity, which may
     * differ from the one passed to showWithDelay.
     */
    private void showAdNow() {
        showing = false;
        this.adPlacement.show(policy.getCurrentActivity());
    }

    @Override
    public void onAdOpened(AdPlacement adPlacement, Ad2 adItem) {
        if(listener != null) {
            listener.onAdOpened(this,adItem);
        }
    }

    private void attachToActivity(Activity activity) {
        try {
            this.activity = activity;
            ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            // The membership check keeps repeated displays from adding the overlay twice. Any
            // failure, such as an activity without a content view, is swallowed so the delayed
            // show still runs.
            if (viewGroup.indexOfChild(loadingView) < 0) {
                viewGroup.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                progressView.setVisibility(View.VISIBLE);
            }
        }catch (Exception ignored){}
    }

    public void loadIfNeeded() {
        if(adPlacement == null){
            return;
        }
        // Only requests a load when nothing is ready and the placement is not exhausted; before
        // setupAd has built a placement this does nothing.
        if(!adPlacement.isAdReady() && !adPlacement.isExhausted()){
            adPlacement.requestShow();
        }
    }

    private void setupAd(JSONObject config) {
        if (config == null) {
            return;
        }

        try {
            // Only the exact string "1" enables the placement; any other value, or a missing key,
            // leaves adPlacement as it was.
            if ("1".equals(config.optString("enable"))) {
                InterstitialConfig.InterstitialConfigBuilder builder = new InterstitialConfig.InterstitialConfigBuilder();
                builder.setExtras(extras);
                builder.setPlacement(ad);
                builder.setListener(this);
                builder.setPriority(slot);
                builder.setSlot(priority);
                builder.setContext(application);
                builder.setLoaderPolicy(loaderPolicy);
                builder.setTrackingParams(adParams);
                builder.setAdRequest(adSettings);
                InterstitialConfig interstitialConfig = builder.build();
                this.adPlacement = new DefaultPlacement(interstitialConfig);
                this.adPlacement.loadAds(config);
                Activity activity = policy.getCurrentActivity();
                // The immediate display attempt needs both a resumed activity and an allowed show;
                // otherwise nothing is shown until display is called again.
                if (activity != null && policy.canShowAd()) {
                    display(activity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(AdListener<InterstitialAdPresenter> listener) {
        this.listener = listener;
    }

    public void display(Activity activity) {
        AppLogger.logWarningTagged(TAG,"display : " + ad + " : " + showing);
        if(adPlacement == null){
            return;
        }
        // Both flags are raised before branching. The exhausted branch starts the delayed show
        // right away and clears displayPending, while the other branch leaves it set so that
        // onAdLoaded performs the show; an ad that is already ready is not re-requested and also
        // waits for onAdLoaded.
        showing = true;
        displayPending = true;
        if (adPlacement.isExhausted()) {
            displayPending = false;
            showWithDelay(activity);
        }else {
            if(!adPlacement.isAdReady()){
                adPlacement.requestShow();
            }
        }
    }

    @Override
    public void onAdLoaded(AdPlacement adPlacement, Ad2 adItem) {
        AppLogger.logWarningTagged(TAG,"onAdLoaded : " + adItem.getId());
        // Consumes a pending display exactly once. If the activity is gone or the policy is
        // cooling down, the show is dropped and showing is cleared, but the listener is still
        // notified.
        if (displayPending) {
            displayPending = false;
            Activity activity = policy.getCurrentActivity();
            if (activity != null && policy.canShowAd()) {
                showWithDelay(activity);
            } else {
                showing = false;
            }
        }
        if(listener != null){
            listener.onAdLoaded(this,adItem);
        }
    }

    public void loadConfig(JSONObject config) {
        // Reads only the sub-object keyed by this presenter's placement name; listeners hear
        // onAdConfigChanged even when that section is absent or disabled.
        setupAd(config.optJSONObject(ad));
        if(listener != null){
            listener.onAdConfigChanged(this);
        }
    }

    protected void detachFromActivity() {
        try {
            progressView.setVisibility(View.GONE);
            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(loadingView);
        } catch (Exception ex) {
        }
        // Removing every callback cancels any delayed show still queued, so detaching before the
        // second has elapsed drops the pending show.
        handler.removeCallbacksAndMessages(null);
        dismissTask = null;
        activity = null;
    }

    private void showWithDelay(final Activity activity) {
        // Example: a display at time T attaches the overlay. At T+1000 ms the task removes it and
        // shows only if the activity is not finishing and the policy still allows a show; each
        // failed check clears showing.
        attachToActivity(activity);
        dismissTask = new Runnable() {
            @Override
            public void run() {
                dismissTask = null;
                detachFromActivity();
                if (activity == null) {
                    showing = false;
                    return;
                }
                if (activity.isFinishing()) {
                    showing = false;
                    return;
                }
                if (!policy.canShowAd()) {
                    showing = false;
                    return;
                }
                showAdNow();
            }
        };
        handler.postDelayed(dismissTask, 1000l);
    }

    @Override
    public void onAdConfigChanged(AdPlacement adPlacement) {
    }

    @Override
    public void onAdClosed(AdPlacement adPlacement, Ad2 adItem) {
        if(listener != null){
            listener.onAdClosed(this,adItem);
        }
    }

    @Override
    public void onAdClicked(AdPlacement adPlacement, Ad2 adItem) {
        if(listener != null){
            listener.onAdClicked(this,adItem);
        }
    }

    @Override
    public void onAdFailedToLoad(AdPlacement adPlacement, Ad2 adItem, int errorCode) {
        AppLogger.logWarningTagged(TAG,"onAdFailedToLoad : " + adItem.getId() + "\terrorCode:" + errorCode);
        // A failed load cancels any pending display, so a later successful load will not show
        // unless display is called again.
        showing = false;
        displayPending = false;
        if(listener != null){
            listener.onAdFailedToLoad(this,adItem,errorCode);
        }
    }

}
