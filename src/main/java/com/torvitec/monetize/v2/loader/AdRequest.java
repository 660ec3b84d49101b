/*
 * Builder for ad request parameters: of seeds a fresh map with the given entries, put adds or
 * replaces one key and returns the same object for chaining, and build returns that instance.
 */
package com.torvitec.monetize.v2.loader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    public Map<String, Object> params = new HashMap<>();

    public static AdRequest of(Map<String, Object> m) {
        AdRequest request = create();
        if (m != null && !m.isEmpty()) {
            request.params.putAll(m);
        }
        return request;
    }

    public static AdRequest create() {
        return new AdRequest();
    }

    /**
     * Empty or null keys are dropped silently, while a null value is stored.
     */
    public AdRequest put(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }
        this.params.put(key, value);
        return this;
    }

    public AdRequest build() {
        return this;
    }
}
