/*
 * Wraps a FacebookNativeAd to give each load a deadline and to present itself, not the delegate,
 * to the outside listener. It registers itself as the delegate's listener, so every delegate
 * callback passes through here and is re-sent with this as both view and ad. load() posts a
 * timeout task on a Handler; whichever comes first, a delegate result or the timeout, reports to
 * the listener, and a result cancels the pending task.
 */
package com.torvitec.monetize.v2.admob;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.panel.AdView;
import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdTracking;

import org.json.JSONObject;

import app.log.AppLogger;

public class TimeoutNativeAd implements AdView, AdEventListener<AdView> {
    private static final String TAG = "d";
    private final Handler timeoutHandler;
    private AdListener listener;
    private FacebookNativeAd delegate;

    /**
     * The cast fails for any other AdView; the delegate's loadStartMillis is read in failure
     * tracking. The no-argument Handler binds to the constructing thread's Looper, so this must be
     * built on a thread that has one.
     */
    TimeoutNativeAd(AdView delegate) {
        this.delegate = (FacebookNativeAd) delegate;
        this.delegate.setListener(this);
        this.timeoutHandler = new Handler();
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public String getType() {
        return delegate.getType();
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    @Override
    public boolean isLoaded() {
        return delegate.isLoaded();
    }

    private void onTimeout() {
        // The timeout does not stop the delegate's request, so its nativeAd stays set and
        // isLoading() stays true until the network answers; an ad that is already loaded is
        // reported as success instead of a failure.
        if (delegate.isLoaded()) {
            onAdLoaded(this, this);
        } else {
            AppLogger.logError(TAG, "onTimeout:" + delegate.getId());
            // Reported under a fixed code through the same path as a real failure, so it is
            // tracked as LOAD_FAIL too.
            onAdFailedToLoad(this, this, 1047228);
        }
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public boolean isLoading() {
        return delegate.isLoading();
    }

    @Override
    public boolean isShown() {
        return delegate.isShown();
    }

    @Override
    public JSONObject getConfig() {
        return delegate.getConfig();
    }

    @Override
    public void onAdImpression(AdView adView, Ad2 ad) {
        // Impressions go only to listeners that implement AdEventListener.
        final AdEventListener listener = this.listener instanceof AdEventListener ? (AdEventListener) this.listener : null;
        if (listener != null) {
            listener.onAdImpression(this, this);
        }
    }

    @Override
    public void dismiss(Reason reason) {
        delegate.dismiss(reason);
    }

    @Override
    public void load() {
        // A load during a request does not start another; it restarts the deadline at 15 s,
        // replacing any earlier one, e.g. a first load at t=0 and a second at t=20 s give a
        // timeout at t=35 s.
        if (delegate.isLoading()) {
            scheduleTimeout(15000);
            return;
        }
        // A fresh request gets a 30 s deadline.
        delegate.load();
        scheduleTimeout(30000);
    }

    @Override
    public void onAdLoaded(AdView adView, Ad2 ad) {
        // Cancels the pending deadline so a timeout cannot follow this success.
        timeoutHandler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onAdLoaded(this, this);
        }
    }

    @Override
    public void onAdClosed(AdView adView, Ad2 ad) {
        if (listener != null) {
            listener.onAdClosed(this, this);
        }
    }

    @Override
    public void onAdStarted(AdView adView, Ad2 ad) {
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdStarted(this, this);
        }
    }

    @Override
    public void onAdSkipped(AdView adView, Ad2 ad) {
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdSkipped(this, this);
        }
    }

    @Override
    public void onAdConfigChanged(AdView adView) {

    }

    @Override
    public void onAdClicked(AdView adView, Ad2 ad) {
        if (listener != null) {
            listener.onAdClicked(this, this);
        }
    }

    @Override
    public void onAdOpened(AdView adView, Ad2 ad) {
        if (listener != null) {
            listener.onAdOpened(this, this);
        }
    }

    @Override
    public void onAdCompleted(AdView adView, Ad2 ad) {
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdCompleted(this, this);
        }
    }

    @Override
    public void setTimeout(int timeoutInMillis) {
        delegate.setTimeout(timeoutInMillis);
    }

    @Override
    public boolean canShow() {
        return delegate.canShow();
    }

    @Override
    public void onAdFailedToLoad(AdView adView, Ad2 ad, int code) {
        timeoutHandler.removeCallbacks(timeoutTask);
        // Failures of live requests are tracked here rather than in the delegate, using the
        // delegate's request start time.
        AdTracking.sendAdEvent(AdEvent.LOAD_FAIL, AdTracking.buildErrorParamsFromCode(this, code, delegate.loadStartMillis));
        if (listener != null) {
            listener.onAdFailedToLoad(this, this, code);
        }
    }

    @Override
    public View createView(ViewGroup parent, boolean registerInteraction) {
        return delegate.createView(parent, registerInteraction);
    }

    @Override
    public View createView(ViewGroup parent, boolean registerInteraction, int layoutRes) {
        return delegate.createView(parent, registerInteraction, layoutRes);
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    private void scheduleTimeout(int timeoutMs) {
        // Removing first keeps at most one timeout pending per wrapper.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, timeoutMs);
    }
}
