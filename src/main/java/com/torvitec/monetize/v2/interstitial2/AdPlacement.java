/*
 * Builds and drives an ordered queue of interstitial nodes from a JSON config. loadAds reads the
 * parallel flag and the ads array, keeps the entries the parser accepts and supportsType allows,
 * creates the AdChain, and then fills the queue with ads reused from AdCache or made by createAd.
 * In parallel mode the nodes report to the chain; otherwise they report to this placement, which
 * loads the next node when one fails. Loaded, opened, closed and clicked events go to the
 * placement listener with the placement as source. requestShow hands the queue head and the header
 * source from onConfigReady to the chain.
 */
package com.torvitec.monetize.v2.interstitial2;

import android.app.Activity;
import android.content.Context;

import app.log.AppLogger;
import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.cache.AdCache;
import com.torvitec.monetize.v2.chain.AdChain;
import com.torvitec.monetize.v2.internal.AdDescriptor;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdParser;
import com.torvitec.monetize.v2.internal.AdQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdPlacement extends AdQueue<Interstitial> implements AdListener<AdNode<Interstitial>>, ConfigListener {

    private final String tag = AdPlacement.class.getSimpleName();
    private final Context context;
    private AdListener<AdPlacement> listener;
    private AdChain<Interstitial> adSequence;
    /**
     * Applied to every ad through setTimeout in addAds, where it sets the expiry window.
     */
    private final int timeoutMillis;
    /**
     * Set in loadAds before addAds runs, because addAds uses it to choose each node's listener.
     */
    private boolean parallel;
    private AdParser adParser;
    private HeaderSource headerSource;

    public AdPlacement(Context context, AdListener<AdPlacement> listener, int timeoutMillis, String tag, AdParser adParser) {
        this.context = context;
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
        this.adParser = adParser;
        // A null parser falls back to AdParser.DEFAULT, so adParser is never null after
        // construction.
        if (adParser == null) {
            this.adParser = AdParser.DEFAULT;
        }
    }

    @Override
    public void onAdLoaded(AdNode<Interstitial> node, Ad2 ad) {
        if (listener != null) listener.onAdLoaded(this, ad);
    }

    @Override
    public void onAdOpened(AdNode<Interstitial> node, Ad2 ad) {
        if (null != listener)
            listener.onAdOpened(this, ad);
    }

    @Override
    public void onAdClosed(AdNode<Interstitial> node, Ad2 ad) {
        if (null != listener)
            listener.onAdClosed(this, ad);
    }

    public boolean isAdReady() {
        // False before loadAds has created a chain, for example when the config had no ads.
        return adSequence != null && adSequence.isReady();
    }

    public void requestShow() {
        AdNode<Interstitial> node = getHead();
        // A non-null head means addAds has run, and addAds only runs after the chain is created,
        // so adSequence is set below.
        if (node == null) return;
        // headerSource is still null if onConfigReady has not been called yet.
        adSequence.handleLoad(node, false, headerSource);
    }

    public void loadAds(JSONObject config) throws JSONException {
        // A missing key means sequential mode.
        parallel = config.optBoolean("parallel", false);
        JSONArray ads = config.optJSONArray("ads");
        // A missing or empty array returns early: no chain is created and nothing is added.
        if (ads != null && ads.length() > 0) {
            List<AdSpec> specs = new LinkedList<>();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject item = ads.getJSONObject(i);
                AdDescriptor descriptor = adParser.parse(item);
                // Entries the parser rejects (null) or whose type the subclass does not support
                // are skipped without any log.
                if (descriptor != null) {
                    String type = descriptor.type;
                    if (supportsType(type)) {
                        specs.add(new AdSpec(type, descriptor.id, item));
                    }
                }
            }
            // The chain must exist before addAds, because in parallel mode it becomes the listener
            // of each node.
            adSequence = AdChain.create(parallel, this, this, config);
            addAds(specs);
        }
    }

    public boolean isExhausted() {
        return adSequence != null && adSequence.hasLoaded();
    }

    public void show(Activity activity) {
        Interstitial ad = firstLoaded();
        if (ad != null) {
            AppLogger.logWarning("interstitial display, %s", ad.getId());
            ad.show();
        } else {
            AppLogger.logWarning("interstitial display error, loaded ad is null.");
        }
    }

    private void addAds(List<AdSpec> specs) {
        if (specs == null || specs.isEmpty()) return;
        for (AdSpec spec : specs) {
            // Skips an id pinned by another placement, unless isSuspended returns true, in which
            // case the cached ad is shared.
            if (!isSuspended() && AdCache.getInstance().isPinned(spec.adId)) {
                AppLogger.logWarningTagged(tag, String.format(Locale.US, "the id %s had exist in other ad placement and will not work before making it unique", spec.adId));
                continue;
            }
            // Reuses a cached ad for the same id; only a cache miss creates a new ad and stores
            // it.
            Ad2 ad = AdCache.getInstance().getAd(spec.adId, spec.config);
            if (ad == null) {
                ad = createAd(context, spec.adId, spec.adType, spec.config);
                // createAd returns null for types it cannot build, and those entries are dropped.
                if (ad == null) {
                    continue;
                }
                AdCache.getInstance().putAd(ad);
            }
            // createAd always returns an Interstitial, so only a cached ad of another kind reaches
            // the exception, which stops the remaining specs.
            if (ad instanceof Interstitial) {
                // In parallel mode the chain gets node events. Otherwise this placement does,
                // which drives the sequential fallback in onAdFailedToLoad.
                AdNode<Interstitial> node = new AdNode<>((Interstitial) ad, parallel ? (AdListener) adSequence : this);
                node.ad.setTimeout(timeoutMillis);
                append(node);
            } else {
                throw new RuntimeException(spec.adType + " type error.");
            }
        }
    }

    @Override
    public void onAdClicked(AdNode<Interstitial> node, Ad2 ad) {
        AdListener<AdPlacement> listener = this.listener;
        if (listener != null) listener.onAdClicked(this, ad);
    }

    @Override
    public void onAdFailedToLoad(AdNode<Interstitial> node, Ad2 ad, int error) {
        // Sequential fallback. Example: with nodes A, B and C, a failure of A loads B and a
        // failure of B loads C; only a failure of C, or of a null node, reaches the listener with
        // that error.
        if (node != null && node.next != null) {
            node.next.ad.load();
        } else {
            final AdListener<AdPlacement> listener = this.listener;
            if (listener != null) listener.onAdFailedToLoad(this, ad, error);
        }
    }

    @Override
    public void onAdConfigChanged(AdNode<Interstitial> node) {

    }

    @Override
    public void onConfigReady(HeaderSource source) {
        // Keeps the latest source, which requestShow passes to the chain.
        if (this.headerSource == null || !this.headerSource.equals(source))
            this.headerSource = source;
    }

    /**
     * Returns false by default, so pinned ids are skipped unless a subclass overrides this.
     */
    protected boolean isSuspended() {
        return false;
    }

    protected abstract boolean supportsType(String type);

    protected abstract Interstitial createAd(Context context, String id, String type, JSONObject config);

    protected static class AdSpec {
        public final String adType;
        public final String adId;
        public final JSONObject config;

        public AdSpec(String adType, String adId, JSONObject config) {
            this.adType = adType;
            this.adId = adId;
            this.config = config;
        }
    }
}
