/*
 * A process-wide, thread-safe store of the last loaded Offer per placement id. It is bounded to 30
 * entries, and the oldest insertion is evicted first.
 */
package com.torvitec.monetize.v2.utils;

import android.text.TextUtils;
import android.util.Log;

import com.torvitec.monetize.v2.admob.Offer;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdLoadCache {
    private final static String TAG = "AdLoadCache";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AdLoadCache instance;
    private Map<String, Offer> cache;

    private AdLoadCache() {
        // The map keeps insertion order, so re-putting an existing placement replaces its Offer
        // without moving it; eviction follows first insertion, not last use.
        cache = new LinkedHashMap<String, Offer>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Offer> eldest) {
                // Checked after each put, so the 31st distinct placement evicts the eldest and the
                // size stays at 30.
                return size() > 30;
            }
        };
    }

    public static AdLoadCache getInstance() {
        if (instance == null) {
            synchronized (AdLoadCache.class) {
                if (instance == null) {
                    instance = new AdLoadCache();
                }
            }
        }
        return instance;
    }

    public synchronized void cacheAd(String placementId, Offer offer) {
        // Empty ids and null offers are ignored rather than stored.
        if (TextUtils.isEmpty(placementId) || offer == null) return;
        cache.put(placementId, offer);
        Log.d(TAG, "AdLoadCache add " + offer + " size: " + cache.size() + " " + cache.toString());
    }

    public synchronized Offer getCachedAd(String placementId) {
        if (TextUtils.isEmpty(placementId)) return null;
        return cache.get(placementId);
    }
}
