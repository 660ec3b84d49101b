/*
 * Base class for interstitials driven by Google Mobile Ads callbacks. Subclasses start the actual
 * request in doLoad, and this class keeps the loading, loaded and disabled state and the load time
 * used for expiry. Each SDK callback is forwarded to the AdListener with this object as both
 * arguments. load resets the flags and then calls doLoad; if doLoad throws, the failure is
 * reported later through the main-thread handler. The suppressed flag mutes only the loaded and
 * failed-to-load events.
 */
package com.torvitec.monetize.v2.interstitial2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.log.AppLogger;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;

public abstract class AbstractInterstitial extends com.google.android.gms.ads.AdListener implements Interstitial {

    public final static String TAG = "a";
    public final String id;
    protected String type;
    public AdListener listener;
    /**
     * Set in onAdLoaded and read by isExpired, so it is only meaningful after a successful load.
     */
    protected long lastLoadTime;
    private boolean disabled, loading, loaded;
    /**
     * The default of -1 makes isExpired false until setTimeout gives a positive value.
     */
    private int timeoutMillis = -1;
    /**
     * Bound to the main looper, so the delayed failure report runs on the main thread whatever
     * thread called load.
     */
    public final Handler handler;
    private Runnable failureTask;
    /**
     * When true, loaded and failed-to-load events are not forwarded; opened, closed and clicked
     * events still are.
     */
    protected boolean suppressed = false;
    public Bundle extras;

    public AbstractInterstitial(Context context, String id, String type, Bundle extras) {
        this.id = id;
        this.type = type;
        this.extras = extras;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public boolean isLoading() {
        return loading;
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
        AppLogger.logWarningTagged(TAG, "onAdClosed : " + getId());
        // Reads the field once, so the null check and the call use the same reference even if
        // setListener runs in between.
        AdListener listener = this.listener;
        if (listener != null) listener.onAdClosed(this, this);
    }

    @Override
    public boolean isLoaded() {
        // Example: after onAdLoaded this is true, but it becomes false again after dismiss, after
        // the timeout elapses, or once a new load starts, because load clears loaded and sets
        // loading.
        return loaded && !disabled && !isExpired() && !isLoading();
    }

    @Override
    public void onAdLeftApplication() {
        AppLogger.logWarningTagged(TAG, "onAdLeftApplication : " + getId());
    }

    public boolean isExpired() {
        // Example: with a timeout of 60000 and a load at time t, the ad counts as expired from
        // t+60001 on; a zero or negative timeout never expires.
        return timeoutMillis > 0 && System.currentTimeMillis() - lastLoadTime > timeoutMillis;
    }

    @Override
    public void onAdOpened() {
        AppLogger.logWarningTagged(TAG, "onAdOpened : " + getId());
        AdListener listener = this.listener;
        if (listener != null) listener.onAdOpened(this, this);
    }

    @Override
    public void onAdLoaded() {
        AppLogger.logWarningTagged(TAG, "loaded : " + getId());
        // loading is cleared here because isLoaded requires it to be false.
        loading = false;
        loaded = true;
        lastLoadTime = System.currentTimeMillis();
        AdListener listener = this.listener;
        if (listener != null && !suppressed) listener.onAdLoaded(this, this);
    }

    @Override
    public void onAdClicked() {
        AppLogger.logWarningTagged(TAG, "clicked : " + getId());
        super.onAdClicked();
        AdListener listener = this.listener;
        if (listener != null) listener.onAdClicked(this, this);
    }

    /**
     * Called by load only after the flags are reset; anything it throws is routed to postFailure
     * instead of reaching the caller.
     */
    public abstract void doLoad();

    @Override
    public void dismiss(Reason reason) {
        // Only marks the ad disabled so isLoaded turns false; the next load clears the mark.
        disabled = true;
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        try {
            AppLogger.logWarningTagged(TAG, "load type:\t" + getType() + "\tid:" + getId());
            // The flags are reset before doLoad, so an SDK that calls onAdLoaded synchronously
            // inside doLoad is not overwritten afterwards.
            disabled = false;
            loading = true;
            loaded = false;
            doLoad();
        } catch (Throwable th) {
            postFailure(th);
        }
    }

    /**
     * Reports a synchronous load throw 100 ms later, so the caller never gets onAdFailedToLoad from
     * inside its own load() call.
     */
    private void postFailure(Throwable exception) {
        exception.printStackTrace();
        // loading stays true until this task runs, so isLoading stays true for the 100 ms delay.
        failureTask = new Runnable() {
            @Override
            public void run() {
                failureTask = null;
                loading = false;
                AdListener listener = AbstractInterstitial.this.listener;
                if (listener != null && !suppressed)
                    listener.onAdFailedToLoad(AbstractInterstitial.this, AbstractInterstitial.this, 1000008);
            }
        };
        handler.postDelayed(failureTask, 100);
    }

    @Override
    public void onAdFailedToLoad(int error) {
        AppLogger.logWarningTagged(TAG, "failed : " + getId() + " : " + error);
        // Only loading is cleared; loaded stays false from the reset in load.
        loading = false;
        final AdListener listener = this.listener;
        if (listener != null && !suppressed) listener.onAdFailedToLoad(this, this, error);
    }
}
