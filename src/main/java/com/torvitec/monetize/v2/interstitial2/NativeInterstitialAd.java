/*
 * Exposes an AdView as an Interstitial: load, dismiss, timeout and config go to the wrapped view.
 * A local dismissed flag hides the view's loaded state from isLoaded until the next load. show
 * hands this instance to NativeInterstitialAdActivity through a static field and starts that
 * activity. Load, failure and click events go straight out through the notify methods. Opened and
 * closed events only reach overridable hooks, which are empty here.
 */
package com.torvitec.monetize.v2.interstitial2;

import android.content.Context;
import android.content.Intent;

import app.log.AppLogger;
import com.torvitec.monetize.NativeInterstitialAdActivity;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.panel.AdView;

import org.json.JSONObject;

/**
 * Adapts an AdView to the Interstitial API. It listens to the wrapped view and re-reports events
 * to its own listener, with itself as both ad and sender.
 */
public class NativeInterstitialAd implements AdListener<AdView>, Interstitial {
    /**
     * Raw type set by setListener; every notify method does nothing while it is null.
     */
    private AdListener listener;
    private boolean dismissed;
    private final String adUnitId;
    private final Context context;
    protected AdView wrappedAd;


    public NativeInterstitialAd(Context context, String adUnitId, AdView ad) {
        this.context = context;
        this.adUnitId = adUnitId;
        wrappedAd = ad;
        // 15 minutes
        ad.setTimeout(900000);
        // Registers this adapter on the view so the view's callbacks arrive here.
        ad.setListener(this);
    }

    @Override
    public void onAdFailedToLoad(AdView ad, Ad2 sender, int code) {
        notifyFailed(ad, sender, code);
    }

    @Override
    public void onAdConfigChanged(AdView ad) {
        onConfigChangedHook(ad);
    }

    public void onConfigChangedHook(AdView ad) {

    }

    @Override
    public void setTimeout(int timeout) {
        wrappedAd.setTimeout(timeout);
    }

    @Override
    public void onAdLoaded(AdView ad, Ad2 sender) {
        notifyLoaded(ad, sender);
    }

    @Override
    public void onAdClicked(AdView ad, Ad2 sender) {
        notifyClicked(ad, sender);
    }

    @Override
    public void onAdClosed(AdView ad, Ad2 sender) {
        // Only the empty hook runs, so the outer listener does not hear of a close unless a
        // subclass calls notifyDismissed.
        onClosedHook(ad, sender);
    }

    public void onClosedHook(AdView ad, Ad2 sender) {

    }

    @Override
    public void onAdOpened(AdView ad, Ad2 sender) {
        // An open is routed to the impression hook; the outer listener gets onAdOpened only
        // through notifyImpressed.
        onImpressedHook(ad, sender);
    }

    public void onImpressedHook(AdView ad, Ad2 sender) {

    }

    @Override
    public String getId() {
        return adUnitId;
    }

    @Override
    public boolean isLoaded() {
        // After dismiss, this reports false even if the view still counts as loaded.
        return !dismissed && wrappedAd.isLoaded();
    }

    @Override
    public String getType() {
        return wrappedAd.getType();
    }

    @Override
    public void dismiss(Reason reason) {
        dismissed = true;
        wrappedAd.dismiss(reason);
    }

    @Override
    public boolean isLoading() {
        return wrappedAd.isLoading();
    }

    @Override
    public void show() {
        AppLogger.logWarningTagged("NativeInters", "show");

        // The ad is handed over in a static field rather than in the intent, so it is set before
        // the activity starts.
        NativeInterstitialAdActivity.pendingAd = this;
        Intent intent = new Intent(context, NativeInterstitialAdActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void load() {
        // Clearing the flag before loading lets isLoaded follow the view's state again.
        dismissed = false;
        wrappedAd.load();
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public JSONObject getConfig() {
        return wrappedAd.getConfig();
    }

    public AdView getWrappedAd() {
        return wrappedAd;
    }

    /**
     * Listeners always see this adapter, never the wrapped view or sender passed in.
     */
    public void notifyFailed(AdView ad, Ad2 sender, int code) {
        if (listener != null)
            listener.onAdFailedToLoad(this, this, code);
    }

    public void notifyClicked(AdView ad, Ad2 sender) {
        if (listener != null)
            listener.onAdClicked(this, this);
    }

    public void notifyLoaded(AdView ad, Ad2 sender) {
        if (listener != null)
            listener.onAdLoaded(this, this);
    }

    /**
     * This class never calls these two methods itself; subclasses can call them from the hooks.
     */
    public void notifyImpressed(AdView ad) {
        if (listener != null)
            listener.onAdOpened(this, this);
    }

    public void notifyDismissed(AdView ad) {
        if (listener != null)
            listener.onAdClosed(this, this);
    }
}
