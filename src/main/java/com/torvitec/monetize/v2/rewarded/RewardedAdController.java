/*
 * Keeps a linked queue of rewarded ads, inherited from AdQueue, and starts their loading through
 * an AdChain built in the constructor. Ads enter through addAds, and each is wrapped in a
 * RewardedAdWrapper whose dispatcher points back at this controller. preloadAd starts a load at
 * the head of the queue only once setLoaded and setActive have set both flags and loadState is
 * still 1. It then moves loadState to 2 or 3, and since nothing else in this class changes it,
 * later preloadAd calls are refused. preloadNext loads the node after a given one unless
 * preloading is turned off. onConfigReady keeps the config source for later loads and hands it to
 * each queued ad that is itself a ConfigListener.
 */
package com.torvitec.monetize.v2.rewarded;

import app.log.AppLogger;
import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.chain.AdChain;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdQueue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RewardedAdController extends AdQueue<RewardedAd> implements ConfigListener {
    private final static String TAG= "i";
    private Set<RewardedAdAdapter> pending = new HashSet<>();
    private boolean noPreload, loaded, active;
    /**
     * Starts at 1, the only state that lets canPreload pass. preloadAd sets it to 2 when triggered
     * by a loaded ad and to 3 when triggered by a failed one.
     */
    private int loadState = 1;
    /**
     * Created once, with noPreload, this controller as the queue, and an AdListenerAdapter as the
     * callback sink. preloadAd runs its loads through it.
     */
    private final AdChain<RewardedAd> chain;
    /**
     * Config source from the last onConfigReady call. It stays null until that call, and preloadAd
     * passes it to chain.handleLoad even when it is null.
     */
    private HeaderSource listener;

    private RewardedAdController(String type, JSONObject adParams, boolean noPreload) {
        this.noPreload = noPreload;
        chain = AdChain.create(
                noPreload,
                this,
                new AdListenerAdapter(),
                adParams);
    }

    public static RewardedAdController create(String type, JSONObject adParams, boolean noPreload) {
        return new RewardedAdController(type, adParams, noPreload);
    }

    /**
     * Preloading is allowed only when loaded, active and loadState is 1, the initial state. The
     * states 2 and 3 set by preloadAd refuse.
     */
    private boolean canPreload() {
        if(!isLoaded()) {
            return false;
        }
        if(!isActive()) {
            return false;
        }
        if(loadState == 1) {
            return true;
        }
        return false;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns true only when a load was started on the head node. With an empty queue it returns
     * false and leaves loadState at 1, so a later call can still try. onLoaded both picks the new
     * state and is passed on to the chain.
     */
    boolean preloadAd(boolean onLoaded) {
        if(!canPreload()) {
            return false;
        }
        AdNode<RewardedAd> node = getHead();
        if(node != null) {
            // Set before handleLoad, so any preloadAd call made while the load runs already sees a
            // state other than 1 and is refused.
            setLoadState(onLoaded ? 2 : 3);
            AppLogger.logError(TAG, "preload ad: " + node.ad.getId() + "\t" + (onLoaded ? " when ad loaded." : " when previous ad failed."));
            chain.handleLoad(node, onLoaded, listener);
            return true;
        }
        return false;
    }

    Set<RewardedAdAdapter> getPending() {
        return pending;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isActive() {
        return this.active;
    }

    int getLoadState() {
        return loadState;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Loads only the one node right after currentAd and returns false when preloading is off,
     * currentAd is null or currentAd is the tail. It calls load on the ad directly, without going
     * through the chain or touching loadState.
     */
    boolean preloadNext(AdNode<RewardedAd> currentAd) {
        if(noPreload) {
            return false;
        }
        if(currentAd == null) {
            return false;
        }
        AdNode<RewardedAd> nextNode = currentAd.next;
        if(nextNode != null) {
            nextNode.ad.load();
            return true;
        }
        return false;
    }

    private void setLoadState(int state) {
        this.loadState = state;
    }

    /**
     * Ignores a null or empty list and appends the others in list order, each with its own
     * RewardedAdDispatcher. Ads added after onConfigReady are not given the config source here.
     * Only a later onConfigReady with a different source reaches them.
     */
    void addAds(List<RewardedAd> ads) {
        if(ads == null || ads.isEmpty()) {
            return;
        }
        for(int i = 0; i < ads.size(); i++) {
            append(
                    new RewardedAdWrapper(
                            ads.get(i),
                            new RewardedAdDispatcher(this)));
        }
    }

    /**
     * Only ads that implement ConfigListener receive the source, and a null ad or a null source is
     * skipped.
     */
    private void attachListener(RewardedAd ad, HeaderSource listener) {
        if(ad == null) {
            return;
        }
        if(ad instanceof ConfigListener && listener != null) {
            ((ConfigListener) ad).onConfigReady(listener);
        }
    }

    /**
     * A repeat call with an equal source returns early, so the queue is walked only on the first
     * call or when the source changes. A null source always gets past the check: it is stored, and
     * then attachListener skips every ad.
     */
    @Override
    public void onConfigReady(HeaderSource source) {
        if(this.listener != null && this.listener.equals(source)) {
            return;
        }
        this.listener = source;

        AdNode<RewardedAd> head = getHead();
        while (head != null) {
            attachListener(head.ad, source);
            head = head.next;
        }
    }

    /**
     * Forwards each chain callback to the node it concerns, passing that node's own ad as the
     * first argument, so each node handles its own events.
     */
    private class AdListenerAdapter implements AdListener<AdNode<RewardedAd>> {

        @Override
        public void onAdLoaded(AdNode<RewardedAd> data, Ad2 ad) {
            data.onAdLoaded(data.ad, ad);
        }

        @Override
        public void onAdClicked(AdNode<RewardedAd> data, Ad2 ad) {
            data.onAdClicked(data.ad, ad);
        }

        @Override
        public void onAdClosed(AdNode<RewardedAd> data, Ad2 ad) {
            data.onAdClosed(data.ad, ad);

        }

        @Override
        public void onAdOpened(AdNode<RewardedAd> data, Ad2 ad) {
            data.onAdOpened(data.ad, ad);
        }

        @Override
        public void onAdFailedToLoad(AdNode<RewardedAd> data, Ad2 ad, int index) {
            data.onAdFailedToLoad(data.ad, ad, index);
        }

        @Override
        public void onAdConfigChanged(AdNode<RewardedAd> data) {
            data.onAdConfigChanged(data.ad);
        }
    }
}
