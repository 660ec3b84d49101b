/*
 * A generic keyed cache that holds a list of values per key and keeps at most capacity keys in
 * least-recently-accessed order. Values are appended to their key's list. A null key serves as the
 * default bucket, which get can merge into another key's result, sorted by the supplied
 * comparator. Lists are returned as stored, so callers see and can change the live contents.
 */
package com.torvitec.monetize.v2.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CacheManager<T> implements AdCache2<T> {
    /**
     * Null is the default key; LinkedHashMap accepts a null key, so the default bucket is an
     * ordinary entry.
     */
    public static final String defaultKey = null;
    private final LinkedHashMap<String, LinkedList<T>> cache;
    private final int capacity;
    private final float loadFactor;
    private final Comparator<T> comparator;

    private CacheManager(int capacity, float loadFactor, Comparator<T> comparator) {
        this.capacity = capacity;
        this.loadFactor = loadFactor;
        this.comparator = comparator;
        // The true flag orders entries by access, so each get or put moves the key to the newest
        // end. The least recently used key is evicted once size exceeds capacity; the lists
        // themselves have no size limit.
        this.cache = new LinkedHashMap<String, LinkedList<T>>(this.capacity, this.loadFactor, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > capacity;
            }
        };
    }

    public static <T> AdCache2<T> create(int capacity, Comparator<T> comparator) {
        return new CacheManager<>(capacity, 0.75f, comparator);
    }

    @Override
    public List<T> get(String key, boolean mergeDefault) {
        LinkedList<T> list = cache.get(key);
        // This lookup also counts as an access and refreshes the default bucket's position.
        LinkedList<T> defaultList = cache.get(defaultKey);
        if (!mergeDefault || keysEqual(key, defaultKey) || defaultList == null || defaultList.isEmpty()) {
            return list;
        } else if (list == null || list.isEmpty()) {
            return defaultList;
        } else {
            LinkedList<T> merged = new LinkedList<>();
            merged.addAll(defaultList);
            merged.addAll(list);
            Collections.sort(merged, comparator);
            return merged;
        }
    }

    private static boolean keysEqual(String a, String b) {
        // A null-safe comparison that ignores case, while the map lookups themselves are
        // case-sensitive.
        if (a == b) {
            return true;
        }
        if (a == null && b == null) {
            return true;
        } else if (a == null) {
            return false;
        } else if (b == null) {
            return false;
        }
        return a.equalsIgnoreCase(b);
    }

    @Override
    public void put(CacheKeyProvider keyProvider, T value) {
        String key = keyProvider.getKey();
        put(key, value);
    }

    @Override
    public void put(String key, T value) {
        LinkedList<T> list = cache.get(key);
        if (list == null) {
            list = new LinkedList<>();
            // Adding a new key here may evict the least recently accessed key together with its
            // whole list.
            cache.put(key, list);
        }
        list.add(value);
    }

    @Override
    public void get(String key, CacheCallback<T> callback) {
        // An absent key triggers no callback.
        if (callback != null && cache.get(key) != null) {
            callback.onResult(cache.get(key));
        }
    }

    @Override
    public void forEach(CacheCallback<T> callback) {
        if (callback != null) {
            // Each non-null list is passed oldest access first; iterating values does not change
            // the access order.
            for (List<T> value : cache.values()) {
                if (value != null) {
                    callback.onResult(value);
                }
            }
        }

    }

    @Override
    public String getDefaultKey() {
        return defaultKey;
    }

}
