/*
 * Builds AdPlacement objects from a JSON config, one for each key of the object found under a
 * given key. Each placement takes its flags from its own block and gets a list of view ads. Each
 * ad is taken from AdCache by id, or made by the AdProvider registered for its type and then put
 * in the cache. loadAds replaces the caller's map contents only after every placement is built.
 */
package com.torvitec.monetize.v2.placement;

import android.content.Context;
import android.text.TextUtils;

import app.log.AppLogger;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.cache.AdCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    private final static String TAG = "c";


    /**
     * A null config, or a missing or empty block, clears result. If a RuntimeException escapes
     * createAds, result keeps its previous contents, because it is cleared only after the loop.
     */
    public static void loadAds(Context context, Map<String, AdPlacement> result, String key, JSONObject config) {
        Map<String, AdPlacement> currentValid = new HashMap<>();

        if (config == null) {
            result.clear();
            return;
        }

        JSONObject placementsObject = config.optJSONObject(key);

        if (placementsObject == null || placementsObject.length() <= 0) {
            result.clear();
            return;
        }

        Iterator<String> iterator = placementsObject.keys();
        while (iterator.hasNext()) {
            String key2 = iterator.next();
            JSONObject placementObject = placementsObject.optJSONObject(key2);
            AdPlacement adPlacement = createPlacement(context, key2, placementObject);
            if (adPlacement == null) {
                continue;
            }
            currentValid.put(key2, adPlacement);

        }

        result.clear();
        result.putAll(currentValid);
    }

    /**
     * Returns null for an empty key or for a value that is not a JSON object, so loadAds skips
     * that key.
     */
    public static AdPlacement createPlacement(Context context, String key2, JSONObject placementObject) {
        if (TextUtils.isEmpty(key2)) {
            return null;
        }

        if (placementObject == null) {
            return null;
        }

        AdPlacement placement = buildPlacement(context, key2, placementObject);

        return placement;
    }

    /**
     * Seconds, defaulting to 3600 when absent or not an integer; createAds multiplies by 1000, so
     * "600" becomes a 600000 ms timeout.
     */
    private static int parseValidity(JSONObject config) {
        int validity;
        try {
            String v = config.optString("periodOfValiditySeconds", "3600");
            validity = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            validity = 3600;
        }

        return validity;
    }

    /**
     * A missing or empty ads array is logged and the placement is still returned with no ads.
     * "preload" sets the loaded flag that later gates preloading, and "noAdTime" is kept in
     * seconds.
     */
    private static AdPlacement buildPlacement(Context context, String key, JSONObject config) {
        boolean parallel = config.optBoolean("parallel", false);
        AdPlacement p = AdPlacement.create(key, config, parallel);
        p.setEnabled(isEnabled(config));
        p.setNoAdTime(config.optLong("noAdTime", 0));
        p.setLoaded(config.optBoolean("preload", false));


        try {
            List<ViewAd> ads = createAds(context, config);
            p.appendAds(ads);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return p;
    }

    private static List<ViewAd> createAds(Context context, JSONObject config) throws JSONException {
        List<ViewAd> ads2 = new LinkedList<>();
        JSONArray ads = config.optJSONArray("ads");
        if (ads == null || ads.length() <= 0) {
            throw new JSONException("no config ads for in app video ad");
        }

        final int validity = parseValidity(config)* 1000;

        for (int i = 0; i < ads.length(); i++) {
            JSONObject ee = ads.optJSONObject(i);
            // Entries are skipped when they are not an object, when their boolean "enable" is not
            // true, or when id or type is empty.
            if (ee == null || !ee.optBoolean("enable")) {
                continue;
            }
            String id = ee.optString("id");
            String type = ee.optString("type");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                continue;
            }

            // An id that AdCache reports as pinned is skipped with a warning instead of being
            // shared between placements.
            if(AdCache.getInstance().isPinned(id)){
                AppLogger.logWarningTagged(TAG,String.format(Locale.US,
                        "the id %s had exist in other ad placement and will not work before making it unique",id));
                continue;
            }

            AdProvider provider = AdProvider.findProvider(type);
            if (provider == null) {
                continue;
            }
            Ad2 item = AdCache.getInstance().getAd(id, ee);
            if(item == null){
                item = provider.createAd(context, id, provider.getType(), ee);
                if (item != null) {
                    AdCache.getInstance().putAd(item);
                }
            }

            // Every entry that gets here must yield a ViewAd; anything else, including a null from
            // createAd, aborts the whole load with a RuntimeException.
            if(item instanceof ViewAd){
                item.setTimeout(validity);
                ads2.add((ViewAd) item);
            } else {
                throw new RuntimeException(type + " type error.");
            }
        }

        return ads2;
    }

    /**
     * Case-insensitive "1"; unlike the per-ad flag, this is read as a string.
     */
    private static boolean isEnabled(JSONObject config) {
        if (config == null) {
            return false;
        }
        return "1".equalsIgnoreCase(config.optString("enable"));
    }

}
