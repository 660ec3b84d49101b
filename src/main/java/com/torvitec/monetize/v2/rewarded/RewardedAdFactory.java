/*
 * Registry of rewarded-ad factories keyed by the name each factory reports. register stores a
 * factory, and getFactory looks one up by type, returning null for an unknown type.
 */
package com.torvitec.monetize.v2.rewarded;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class RewardedAdFactory {
    public abstract RewardedAd createAd(Context context, RewardedAdFactory factory, String type, JSONObject adParams);

    /**
     * Static and shared by every caller, so registering a second factory with the same name
     * replaces the first.
     */
    private static Map<String, RewardedAdFactory> factories = new HashMap<>();

    public static void register(RewardedAdFactory factory) {
        factories.put(factory.getName(), factory);
    }

    public static RewardedAdFactory getFactory(String type){
        return factories.get(type);
    }

    public abstract String getName();
}
