/*
 * Loads rewarded ads through the Mobile Ads SDK for one placement and keeps loaded ones in a small
 * store keyed by cache id, so later load calls can be served without a new request. load first
 * tries that store. Otherwise it starts an SDK request whose LoadCallback stores the result under
 * the cache id captured when the request began, then notifies the listener. The cache id comes
 * from the "cache_id" header of the config passed to onConfigReady, falling back to a default id.
 * dismiss marks the ad released, drops it and expired entries from the store, and clears the
 * current ad.
 */
package com.torvitec.monetize.v2.rewarded;

import android.content.Context;
import android.text.TextUtils;

import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.admob.CachedAd;
import app.log.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DFPRewardedAd implements RewardedAd, ConfigListener {
    private static final String TAG = DFPRewardedAd.class.getSimpleName();
    private boolean loading = false;
    /**
     * Access-ordered map holding at most five cache ids: every get or put marks an id as recent,
     * and adding a sixth distinct id evicts the one touched longest ago, together with its ads.
     */
    private LinkedHashMap<String, List<CachedAd>> adCache =
            new LinkedHashMap<String, List<CachedAd>>(5, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry eldest) {
                    return size() > 5;
                }
            };
    /**
     * Ad handed to the listener by the latest successful load; set to null by dismiss.
     */
    private CachedAd currentAd;
    private String defaultCacheId = "default_id";
    private AdListener listener;
    private String adType;
    private HeaderSource adConfig;
    private String adId;
    private Context context;
    private JSONObject json;
    /**
     * Set through setTimeout and stamped as the lifetime of each ad built after that.
     */
    private long validityMillis;

    private DFPRewardedAd(Context context, RewardedAdFactory factory, String adId,
                          JSONObject json) {
        new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
        };
        this.adId = adId;
        adType = factory.getName();
        this.context = context;
        this.json = json;
    }

    private void notifyLoaded(CachedAd ad) {
        if (this.listener != null) {
            this.listener.onAdLoaded(this, this);
        }
    }

    private void clearReleasedAds() {
        Collection<List<CachedAd>> ads = adCache.values();
        for (List<CachedAd> list : ads) {
            list.removeAll(CachedAd.filterExpired(list));
        }
    }

    private String getCacheId() {
        // The "cache_id" header from the config given to onConfigReady selects the cache list; a
        // missing, null or empty value maps to default_id.
        String cacheId = adConfig != null && adConfig.getHeaders() != null ? (String) adConfig
                .getHeaders().get("cache_id") : null;
        return TextUtils.isEmpty(cacheId) ? defaultCacheId : cacheId;
    }

    private boolean loadFromCache() {
        // Falls back to the default list when this id has no ads, so ads stored before a cache_id
        // header appeared can still be served.
        List<CachedAd> list = getCachedAds(false);
        CachedAd cachedAd = CachedAd.findFirstValid(list);
        if (cachedAd != null) {
            currentAd = cachedAd;
            notifyLoaded(cachedAd);
            return true;
        }
        return false;
    }

    /**
     * Set by dismiss and cleared by load; a load result arriving while it is set is cached but not
     * made current or reported.
     */
    private boolean released;

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public JSONObject getConfig() {
        return json;
    }

    public boolean isReleased() {
        return CachedAd.isExpired(currentAd);
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public String getType() {
        return adType;
    }

    @Override
    public <T extends RewardedAd> void setListener(RewardedListener<T> rewardedListener) {
    }

    @Override
    public boolean isLoaded() {
        if (!isReleased()) {
            return true;
        }
        // Passing true limits the search to the current cache id, without the default-list
        // fallback that loadFromCache uses.
        List<CachedAd> cachedAds = getCachedAds(true);
        return CachedAd.findFirstValid(cachedAds) != null;
    }

    private void removeFromCache(CachedAd ad) {
        // Tries the current id first, then the default list, because the ad may have been stored
        // under either one.
        List<CachedAd> cachedAds = adCache.get(getCacheId());
        if (cachedAds != null && cachedAds.remove(ad)) {
            return;
        }
        cachedAds = adCache.get(defaultCacheId);
        if (cachedAds != null) {
            cachedAds.remove(ad);
        }
    }

    @Override
    public void setTimeout(int millis) {
        this.validityMillis = millis;
    }

    public static RewardedAd createAd(Context context, RewardedAdFactory factory, String adId,
                                      JSONObject json) {
        return new DFPRewardedAd(context, factory, adId, json);
    }

    @Override
    public void load() {
        if (isLoading()) {
            return;
        }
        // A cache hit reports loaded at once and skips the request, so loading never becomes true.
        if (loadFromCache()) {
            return;
        }
        released = false;
        loading = true;
        final com.google.android.gms.ads.rewarded.RewardedAd rewardedAd =
                new com.google.android.gms.ads.rewarded.RewardedAd(context, adId);
        // The cache id is fixed when the request starts, so the result is stored under it even if
        // the config changes before the callback arrives.
        LoadCallback callback = new LoadCallback(rewardedAd, getCacheId());
        AppLogger.logInfo(TAG, "rewarded ad start load:" + adId);
        rewardedAd.loadAd(MxAdManager.getInstance().createNativeBuilder(adType, adConfig).build(), callback);
    }

    private class LoadCallback extends com.google.android.gms.ads.rewarded.RewardedAdLoadCallback {
        private final com.google.android.gms.ads.rewarded.RewardedAd ad;
        private final String cacheId;

        public LoadCallback(com.google.android.gms.ads.rewarded.RewardedAd ad, String cacheId) {
            this.ad = ad;
            this.cacheId = cacheId;
        }

        @Override
        public void onRewardedAdLoaded() {
            super.onRewardedAdLoaded();
            AppLogger.logWarning(TAG, "rewarded video ad loaded:" + adId + "\t" + ad, new Object[0]);
            onAdLoaded(ad, cacheId);
        }

        @Override
        public void onRewardedAdFailedToLoad(int i) {
            super.onRewardedAdFailedToLoad(i);
            AppLogger.logWarning(TAG, "rewarded video ad failed to load:" + i, new Object[0]);
            notifyFailed(i);
        }
    }

    private void notifyFailed(int error) {
        // Cleared before notifying, so a listener may call load again from inside the callback.
        loading = false;
        if (listener != null) {
            listener.onAdFailedToLoad(this, this, error);
        }
    }

    private void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad, String cacheId) {
        loading = false;
        CachedAd.CachedAdBuilder builder = CachedAd.newBuilder();
        builder.setPlacementId(adId);
        builder.setType(adType);
        builder.setLifetime(validityMillis);
        builder.setAd(ad);
        CachedAd cachedAd = builder.build();
        // Cached even after a dismiss, so a later load can reuse it.
        putInCache(cacheId, cachedAd);
        if (released) {
            return;
        }
        currentAd = cachedAd;
        notifyLoaded(cachedAd);
    }

    private void putInCache(String cacheId, CachedAd cachedAd) {
        if (TextUtils.isEmpty(cacheId)) {
            cacheId = defaultCacheId;
        }
        if (adCache.get(cacheId) == null) {
            adCache.put(cacheId, new ArrayList<>());
        }
        adCache.get(cacheId).add(cachedAd);
    }

    private List<CachedAd> getCachedAds(boolean isForRelease) {
        List<CachedAd> cachedAds = adCache.get(getCacheId());
        if (isForRelease) {
            return cachedAds; //only this cache id ads available
        }
        if (cachedAds != null && !cachedAds.isEmpty()) {
            return cachedAds;
        }
        return adCache.get(defaultCacheId);
    }

    private void releaseAd(CachedAd ad) {
        if (ad == null) {
            return;
        }
        AppLogger.logInfo(TAG, "rewarded ad is released:" + ad.getAd());
        removeFromCache(ad);
    }

    @Override
    public void dismiss(Reason reason) {
        released = true;
        // Removes the shown ad first, then prunes expired ads from every list so stale entries are
        // not served later.
        releaseAd(currentAd);
        clearReleasedAds();
        currentAd = null;
    }

    @Override
    @Deprecated
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onConfigReady(HeaderSource headerSource) {
        this.adConfig = headerSource;
    }
}
