/*
 * Links one ad into a chain and relays its events to a listener, passing the node rather than the
 * ad as the first argument. The constructor registers the node as the ad's listener, and next is
 * the link that AdQueue walks.
 */
package com.torvitec.monetize.v2.internal;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;

public class AdNode<T extends Ad2> implements AdEventListener<Ad2> {
    public final T ad;
    private AdListener<AdNode<T>> listener;
    public AdNode<T> next;

    /**
     * Set only through the three-argument constructor; the two-argument one leaves it false.
     */
    public boolean houseOnly;

    public AdNode(T ad, AdListener<AdNode<T>> l) {
        this(ad, l, false);
    }

    public AdNode(T ad, AdListener<AdNode<T>> l, boolean houseOnly) {
        this.ad = ad;
        this.listener = l;
        this.houseOnly = houseOnly;

        this.ad.setListener(this);
    }

    /**
     * Config changes from the ad are not forwarded.
     */
    @Override
    public void onAdConfigChanged(Ad2 ad) {
    }

    @Override
    public void onAdClosed(Ad2 ad, Ad2 sender) {
        if (listener != null) listener.onAdClosed(this, sender);
    }

    @Override
    public void onAdClicked(Ad2 ad, Ad2 sender) {
        if (listener != null) listener.onAdClicked(this, sender);
    }

    /**
     * Impression, start, completion and skip events are forwarded only when the listener also
     * implements AdEventListener; otherwise they are dropped. The other events need only a
     * non-null listener.
     */
    @Override
    public void onAdImpression(Ad2 ad, Ad2 sender) {
        if (listener instanceof AdEventListener)
            ((AdEventListener) listener).onAdImpression(this, sender);
    }

    @Override
    public void onAdStarted(Ad2 ad, Ad2 sender) {
        if (listener instanceof AdEventListener)
            ((AdEventListener) listener).onAdStarted(this, sender);
    }

    @Override
    public void onAdCompleted(Ad2 ad, Ad2 sender) {
        if (listener instanceof AdEventListener)
            ((AdEventListener) listener).onAdCompleted(this, sender);
    }

    @Override
    public void onAdLoaded(Ad2 ad, Ad2 sender) {
        if (listener != null) listener.onAdLoaded(this, sender);
    }

    @Override
    public void onAdOpened(Ad2 ad, Ad2 sender) {
        if (listener != null) listener.onAdOpened(this, sender);
    }

    @Override
    public void onAdFailedToLoad(Ad2 ad, Ad2 sender, int error) {
        if (listener != null) listener.onAdFailedToLoad(this, sender, error);
    }

    @Override
    public void onAdSkipped(Ad2 ad, Ad2 sender) {
        if (listener instanceof AdEventListener)
            ((AdEventListener) listener).onAdSkipped(this, sender);
    }
}
