/*
 * Wraps one AdNode as a Runnable whose run starts loading the node's ad. It relays the ad's events
 * to one outer listener, passing itself in place of the ad. The delay is read from the ad's config
 * once, at construction. setListener has to be called before events arrive, because it registers
 * this item on the ad. The loaded and failed callbacks set the state, and reset clears it.
 */
package com.torvitec.monetize.v2.chain;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.internal.AdNode;

import org.json.JSONObject;

public class ChainItem<T extends Ad2> implements Runnable, AdEventListener<T> {
    private AdNode<T> node;
    private AdListener<ChainItem<T>> listener;
    /**
     * Fixed at construction, so later config changes do not update it.
     */
    private long delay;
    /**
     * 0 is idle or reset, 1 is after onAdLoaded, 2 is after onAdFailedToLoad. isLoaded means 1 only, and
     * isActive means 1 or 2.
     */
    private int state = 0;

    ChainItem(AdNode<T> node) {
        this.node = node;
        delay = readDelay();
    }

    @Override
    public void run() {
        node.ad.load();
    }

    /**
     * A null config, a missing "getDelay" key or a non-numeric value gives 0.
     */
    private long readDelay() {
        JSONObject adInfo = node.ad.getConfig();
        if (adInfo == null) return 0;
        return adInfo.optInt("getDelay", 0);
    }

    public AdNode<T> getNode() {
        return node;
    }

    long getDelay() {
        return delay;
    }

    void reset() {
        state = 0;
    }

    public boolean isLoaded() {
        return state == 1;
    }

    public boolean isActive() {
        return state > 0;
    }

    @Override
    public void onAdImpression(T ad, Ad2 sender) {
        // Impression, completion, start and skip events reach the listener only when it also
        // implements AdEventListener; a plain AdListener never sees them.
        if (listener instanceof AdEventListener)
            ((AdEventListener) listener).onAdImpression(this, sender);
    }

    @Override
    public void onAdCompleted(T ad, Ad2 sender) {
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdCompleted(this, sender);
        }
    }

    @Override
    public void onAdFailedToLoad(T ad, Ad2 sender, int code) {
        // The state is set before notifying, so during the callback isActive is true and isLoaded
        // is false.
        state = 2;
        if (listener != null)
            listener.onAdFailedToLoad(this, sender, code);
    }

    @Override
    public void onAdClicked(T ad, Ad2 sender) {
        if (listener != null)
            listener.onAdClicked(this, sender);
    }

    @Override
    public void onAdLoaded(T ad, Ad2 sender) {
        // The state is set first, so the listener already sees isLoaded true inside this callback.
        state = 1;
        if (listener != null) listener.onAdLoaded(this, sender);
    }

    @Override
    public void onAdOpened(T ad, Ad2 sender) {
        if (listener != null)
            listener.onAdOpened(this, sender);
    }

    @Override
    public void onAdClosed(T ad, Ad2 sender) {
        if (listener != null) listener.onAdClosed(this, sender);
    }

    @Override
    public void onAdStarted(T ad, Ad2 ad2) {
        if (listener instanceof AdEventListener)
            ((AdEventListener) listener).onAdStarted(this, ad2);
    }

    @Override
    public void onAdConfigChanged(Ad2 ad) {
        if (listener != null)
            listener.onAdConfigChanged(this);
    }

    /**
     * Registers this item on the ad, which is how the ad's callbacks reach the outer listener
     * through it.
     */
    public void setListener(AdListener<ChainItem<T>> listener) {
        this.listener = listener;
        node.ad.setListener(this);
    }

    @Override
    public void onAdSkipped(T ad, Ad2 sender) {
        if (listener instanceof AdEventListener)
            ((AdEventListener) listener).onAdSkipped(this, sender);
    }
}
