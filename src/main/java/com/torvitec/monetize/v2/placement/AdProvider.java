/*
 * Keeps a static registry of ad factories keyed by their type string, used to create view ads for
 * config entries.
 */
package com.torvitec.monetize.v2.placement;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AdProvider {

    private static Map<String, AdProvider> registry = new HashMap<>();

    public abstract String getType();

    /**
     * A provider whose type is already registered replaces the earlier one.
     */
    public static void register(AdProvider provider) {
        registry.put(provider.getType(), provider);
    }

    public static AdProvider findProvider(String type) {
        AdProvider provider = registry.get(type);
        return provider;
    }

    public abstract ViewAd createAd(Context context, String placementKey, String type, JSONObject jsonObject);

}
