/*
 * Keeps one process-wide map of ads keyed by placement id, capped at 200 entries by dropping the
 * earliest inserted one. Callers store ads with put or putAd and read them back with getAd. getAd
 * also pins the id, and it returns null when the stored ad's config no longer matches the given
 * JSON. removeUselessAds later discards each entry that is neither pinned nor a showable AdView,
 * so the pinned set, emptied only by clearPinned, decides which ads survive a sweep.
 */
package com.torvitec.monetize.v2.cache;

import android.text.TextUtils;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.panel.AdView;

import app.ads.util.JsonUtils;
import app.log.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AdCache {

    private static final String TAG = AdCache.class.getSimpleName();

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdCache instance;

    private Set<String> pinnedIds = new HashSet<>();

    /**
     * Insertion-ordered, so once a put brings the size to 201 the first-inserted entry is dropped;
     * replacing an existing key keeps its old position. Evicted ads are not passed to discardAd.
     */
    private final Map<String, Ad2> cache = new LinkedHashMap<String, Ad2>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Ad2> eldest) {
            return size() > 200;
        }
    };


    private AdCache() {
    }

    /**
     * the ad has outdated, or there is no ad or config to compare
     */
    private static boolean isOutdated(Ad2 ad, JSONObject json) {

        // Any missing piece counts as outdated, so getAd returns null rather than an ad it cannot
        // check.
        if (ad == null || ad.getConfig() == null || json == null) {
            return true;
        }
        return !JsonUtils.jsonEquals(ad.getConfig(), json);
    }

    private static void discardAd(Ad2 ad) {
        if (ad != null) {
            // Dismisses with NO_SUCH_ID first, then clears the listener of the ad that has already
            // left the map.
            ad.dismiss(Reason.NO_SUCH_ID);
            ad.setListener((AdListener) null);
        }
    }

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    private void pin(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        pinnedIds.add(placementId);
    }

    private static void removeAds(List<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        AppLogger.logInfoTagged(TAG, "remove useless ad :" + Arrays.toString(ids.toArray()));
        for (String id : ids) {
            discardAd(getInstance().removeAd(id));
        }
    }

    public Ad2 removeAd(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return cache.remove(id);
    }

    public void removeUselessAds() {
        Iterator<Map.Entry<String, Ad2>> it = cache.entrySet().iterator();
        List<String> list = new ArrayList<>();
        // Keys are collected first and removed afterwards, because removing from the map while
        // this iterator walks it would throw ConcurrentModificationException.
        for (Map.Entry<String, Ad2> entry; it.hasNext(); ) {
            entry = it.next();
            String key = getRemovableId(entry);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            list.add(key);
        }
        removeAds(list);
    }

    private Ad2 fetchAd(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Pins even when no ad is stored for the id, so a later put under that id is spared by
        // removeUselessAds.
        pin(id);

        return cache.get(id);
    }

    /**
     * a simple compare the version of a ad json data
     */
    public static boolean isSameVersion(JSONObject first, JSONObject second) {
        if (first == second) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }
        // optString yields the same default for a missing key on both sides, so two objects
        // without a version compare equal.
        return TextUtils.equals(first.optString("version"), second.optString("version"));
    }

    public void put(String placementId, Ad2 ad) {
        if (ad == null) {
            return;
        }
        cache.put(placementId, ad);

        AppLogger.logInfoTagged(TAG, "put cache:" + placementId + "\t" + ad.hashCode());
    }

    public void putAd(Ad2 ad) {
        this.put(ad.getId(), ad);

    }

    private String getRemovableId(Map.Entry<String, Ad2> entry) {
        if (entry == null) {
            return null;
        }
        // A null value is always removable; otherwise an AdView that can still show, or any ad
        // under a pinned id, is kept.
        Ad2 ad = entry.getValue();
        if (ad == null) {
            return entry.getKey();
        }

        if (ad instanceof AdView && ((AdView) ad).canShow()) {
            return null;
        }
        if (pinnedIds.contains(entry.getKey())) {
            return null;
        }
        return entry.getKey();
    }

    public Ad2 getAd(String placementId, JSONObject json) {
        Ad2 ad = fetchAd(placementId);
        // Example: a cached ad whose config differs from json gives outdated true and a null
        // return, yet the id stays pinned from fetchAd.
        boolean outdated = isOutdated(ad, json);
        AppLogger.logInfoTagged(TAG, "get cache:" + placementId + "\t" + (ad == null ? "null ad" : (ad.hashCode() + "\t" + outdated)));
        if (outdated) {
            //if it is outdated,then return null
            return null;
        }

        return ad;
    }

    public void clearPinned() {
        this.pinnedIds.clear();
    }

    public boolean isPinned(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        return pinnedIds.contains(adId);
    }
}
