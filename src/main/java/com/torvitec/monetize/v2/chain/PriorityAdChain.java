/*
 * Creates its ParallelAdProcessor lazily on the first loadNode and reuses it, turning the
 * consuming flag into the processor's paused state on each call. The chain is the processor's
 * listener, so cachedAd changes only through the load and failure callbacks and through
 * markImpressed. Most state queries read cachedAd and the processor instead of walking the queue.
 * markImpressed does both.
 */
package com.torvitec.monetize.v2.chain;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdQueue;
import com.torvitec.monetize.v2.panel.AdView;

import org.json.JSONObject;

/**
 * Loads through one ParallelAdProcessor and keeps the ad last reported by onAdLoaded as the best ad.
 * All events are forwarded to head.
 */
public class PriorityAdChain<T extends Ad2> extends AdChain<T> implements AdEventListener<AdNode<T>> {
    private ParallelAdProcessor<T> loader;
    /**
     * Used only when the processor is created; later changes have no effect on an existing
     * processor.
     */
    private JSONObject config;
    private T cachedAd;

    PriorityAdChain(AdQueue<T> source, AdListener<AdNode<T>> head, JSONObject config) {
        super(source, head);
        this.config = config;
    }

    @Override
    public void onAdImpression(AdNode<T> ad, Ad2 sender) {
        // Impression, completion, skip and start events reach head only when head implements
        // AdEventListener.
        if (head instanceof AdEventListener) {
            ((AdEventListener) head).onAdImpression(ad, sender);
        }
    }

    @Override
    public void onAdCompleted(AdNode<T> ad, Ad2 sender) {
        if (head instanceof AdEventListener) {
            ((AdEventListener) head).onAdCompleted(ad, sender);
        }
    }

    @Override
    public void onAdSkipped(AdNode<T> ad, Ad2 sender) {
        if (head instanceof AdEventListener) {
            ((AdEventListener) head).onAdSkipped(ad, sender);
        }
    }


    @Override
    protected void loadNode(AdNode<T> head, boolean consuming) {
        // The processor keeps the node and flags from the first call; later calls with another
        // node still reuse it and only update paused from consuming.
        if (loader == null) {
            loader = new ParallelAdProcessor<>(head, consuming, this, config);
        }
        loader.setPaused(consuming);
        loader.run();
    }

    @Override
    public T getBestAd() {
        // Null when nothing is cached or the cached ad has stopped being loaded, even if other
        // nodes hold loaded ads.
        return cachedAd != null && cachedAd.isLoaded() ? cachedAd : null;
    }

    @Override
    public void onAdFailedToLoad(AdNode<T> ad, Ad2 sender, int code) {
        // A failure clears the cached ad only when it is no longer loaded or belongs to the failed node.
        if (cachedAd != null && (!cachedAd.isLoaded() || ad != null && ad.ad == cachedAd))
            cachedAd = null;
        if (head != null)
            head.onAdFailedToLoad(ad, sender, code);
    }

    @Override
    public void onAdLoaded(AdNode<T> ad, Ad2 sender) {
        // onAdLoaded is what fills the cache here.
        cachedAd = ad.ad;
        if (head != null)
            head.onAdLoaded(ad, sender);
    }

    @Override
    public void onAdClicked(AdNode<T> ad, Ad2 sender) {
        if (head != null)
            head.onAdClicked(ad, sender);
    }

    @Override
    public void onAdOpened(AdNode<T> ad, Ad2 sender) {
        if (head != null)
            head.onAdOpened(ad, sender);
    }

    @Override
    public void onAdStarted(AdNode<T> ad, Ad2 ad2) {
        if (head instanceof AdEventListener) {
            ((AdEventListener) head).onAdStarted(ad, ad2);
        }
    }

    @Override
    public void onAdClosed(AdNode<T> ad, Ad2 sender) {
        if (head != null) head.onAdClosed(ad, sender);
    }

    @Override
    public void onAdConfigChanged(AdNode<T> ad) {
        if (head != null) head.onAdConfigChanged(ad);
    }

    @Override
    public boolean hasLoaded() {
        return getBestAd() != null;
    }

    @Override
    public boolean isReady() {
        // False before the first loadNode, since no processor exists yet.
        return loader != null && loader.isRunning() && !loader.isPaused();
    }

    @Override
    public void markImpressed() {
        // The cached ad is dismissed and dropped first, then the base walk dismisses any other
        // loaded, showable views in the queue.
        if (cachedAd instanceof AdView && ((AdView) cachedAd).canShow()) {
            cachedAd.dismiss(Reason.IMPRESSED);
            cachedAd = null;
        }
        super.markImpressed();
    }

    /**
     * Never empty while the processor is running and unpaused. Example: with the processor idle
     * and a loaded, unshown cached view whose canShow is false, the result is false.
     */
    @Override
    public boolean isEmpty(boolean canShowNotRequired) {
        // a loaded cached ad only counts as empty once it was shown, or when it may still be shown and that is allowed
        return !isReady() && (cachedAd == null || !cachedAd.isLoaded()
                || cachedAd instanceof AdView && (((AdView) cachedAd).isShown()
                || canShowNotRequired && ((AdView) cachedAd).canShow()));
    }
}
