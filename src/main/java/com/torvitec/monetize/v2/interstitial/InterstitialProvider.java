/*
 * Keeps a static registry of interstitial factories keyed by name. register adds a provider under
 * its getName value, and callers later look it up with findByName and call createAd to build an
 * AbstractInterstitial.
 */
package com.torvitec.monetize.v2.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvitec.monetize.v2.interstitial2.AbstractInterstitial;
import com.torvitec.monetize.v2.interstitial2.DfpInterstitial;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class InterstitialProvider {

    private static Map<String,InterstitialProvider> providers = new HashMap<>();

    /**
     * Null providers and empty names are ignored; registering a second provider with the same name
     * replaces the first.
     */
    public static void register(InterstitialProvider provider) {
        if(provider == null || TextUtils.isEmpty(provider.getName())){
            return;
        }
        providers.put(provider.getName(),provider);
    }

    /**
     * Returns null for a name that was never registered.
     */
    public static InterstitialProvider findByName(String name){
        return providers.get(name);
    }
    public static boolean isRegistered(String name){
        if(TextUtils.isEmpty(name)){
            return false;
        }
        return providers.containsKey(name);
    }

    public abstract String getName();

    public abstract AbstractInterstitial createAd(Context context, String placement,
                                                  String unitId, Bundle extras, JSONObject config);

    /**
     * Creates a new DfpInterstitial on every call and is registered under the name
     * DFPInterstitial.
     */
    public static class DfpInterstitialProvider extends InterstitialProvider{
        @Override
        public String getName() {
            return "DFPInterstitial";
        }

        @Override
        public AbstractInterstitial createAd(Context context, String placement, String unitId, Bundle extras, JSONObject config) {
            return new DfpInterstitial(context,placement,unitId,extras,config);
        }
    }


}
