package com.torvitec.monetize.v2.utils;

import java.util.List;

/**
 * Lists of values kept per key; the default key holds values every key may fall back to.
 */
public interface AdCache2<T> {
    List<T> get(String key, boolean mergeDefault);

    void put(CacheKeyProvider keyProvider, T value);

    void put(String key, T value);

    void get(String key, CacheCallback<T> callback);

    void forEach(CacheCallback<T> callback);

    String getDefaultKey();

    /**
     * Supplies the key a value is stored under.
     */
    interface CacheKeyProvider {
        String getKey();
    }

    /**
     * Receives the list stored under a key.
     */
    interface CacheCallback<T> {
        void onResult(List<T> values);
    }
}
