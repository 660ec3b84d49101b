/*
 * Builds RewardedAdController objects from the "rewardedVideos" section of the main JSON config
 * and keeps them in a static map keyed by placement id. Each placement's JSON gives controller
 * flags and an "ads" array. Every enabled entry with an id and type becomes a RewardedAd, reused
 * from AdCache when present or made by the factory for its type, with the validity period applied
 * as its timeout. A null config or empty section clears the map; otherwise the map is replaced in
 * one step after every placement is parsed.
 */
package com.torvitec.monetize.v2.rewarded;

import android.content.Context;
import android.text.TextUtils;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.cache.AdCache;
import app.log.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardedConfigLoader {
    /**
     * Placement id to controller; emptied or replaced only by load.
     */
    private static Map<String, RewardedAdController> rewardedAds = new HashMap<>();
    private static final String TAG = "f";
    public static void load(Context context, JSONObject mainJSON) {
        // Filled separately so the shared map is untouched if parsing throws partway through.
        final Map<String, RewardedAdController> newRewardedAds = new HashMap<>();
        if (mainJSON == null) {
            rewardedAds.clear();
            return;
        }
        JSONObject rewardedVideos = mainJSON.optJSONObject("rewardedVideos");
        if (rewardedVideos == null || rewardedVideos.length() <= 0) {
            rewardedAds.clear();
            return;
        }
        Iterator<String> keys = rewardedVideos.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject jsonObject = rewardedVideos.optJSONObject(key);
            RewardedAdController controller = createIfValid(context, key, jsonObject);
            if (controller == null) {
                continue;
            }
            newRewardedAds.put(key, controller);
        }
        rewardedAds.clear();
        rewardedAds.putAll(newRewardedAds);
    }

    private static RewardedAdController createIfValid(Context context, String placementId, JSONObject jsonObject) {
        // Entries with an empty key or a value that is not an object are skipped without logging.
        if (TextUtils.isEmpty(placementId) || jsonObject == null) {
            return null;
        }
        return createController(context, placementId, jsonObject);
    }

    private static List<RewardedAd> loadAds(Context context, JSONObject config)
            throws JSONException {
        List<RewardedAd> configAds = new LinkedList<>();
        JSONArray ads = config.optJSONArray("ads");
        if (ads == null || ads.length() <= 0) {
            // Thrown so createController logs it and still returns the controller, with no ads
            // added.
            throw new JSONException("no config ads for rewarded video");
        }
        // Read once per placement and shared by all its ads; 3600 seconds when absent.
        int validitySeconds = getValiditySeconds(config);
        for (int i = 0; i < ads.length(); i++) {
            JSONObject adJson = ads.optJSONObject(i);
            if (adJson == null) {
                continue;
            }
            // A missing "enable" reads as false, so such entries are skipped.
            boolean enable = Boolean.valueOf(adJson.optBoolean("enable"));
            if (!enable) {
                continue;
            }
            String id = adJson.optString("id");
            String type = adJson.optString("type");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                continue;
            }
            // An id already pinned in AdCache belongs to another placement, so it is logged and
            // left out of this one.
            if (AdCache.getInstance().isPinned(id)) {
                AppLogger.logWarning(TAG, String.format(Locale.US,
                        "the id %s had exist in other ad placement and will not work before " +
                                "making it unique", id), new Object[0]);
                continue;
            }

            RewardedAdFactory factory = RewardedAdFactory.getFactory(type);
            if (factory == null) {
                continue;
            }
            // AdCache may return an ad already built for this id; only when it returns null is a
            // new ad made and stored there.
            Ad2 ad = AdCache.getInstance().getAd(id, adJson);
            if (ad == null) {
                ad = factory.createAd(context, factory, id, adJson);
                if (ad != null) {
                    AdCache.getInstance().putAd(ad);
                }
            }

            if (ad instanceof RewardedAd) {
                //单位是ms
                ad.setTimeout(validitySeconds * 1000);
                configAds.add((RewardedAd) ad);
            } else {
                // A factory result that is null or not a RewardedAd throws here; this is not a
                // JSONException, so it escapes createController and load.
                throw new RuntimeException(type + " type error.");
            }
        }

        return configAds;
    }

    public static RewardedAdController createController(Context context, String rewardedId, JSONObject json) {
        // "parallel" defaults to false, "enable" sets the loaded flag and "preload" (default
        // false) sets the active flag.
        RewardedAdController controller = RewardedAdController.create(rewardedId, json, json.optBoolean("parallel", false));
        controller.setLoaded(isEnabled(json));
        controller.setActive(json.optBoolean("preload", false));
        try {
            controller.addAds(loadAds(context, json));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return controller;
    }

    private static boolean isEnabled(JSONObject object) {
        if (object == null) return false;
        // Only a value reading as "1" counts; true, "true" or 2 all give false.
        return "1".equalsIgnoreCase(object.optString("enable"));
    }

    private static int getValiditySeconds(JSONObject json) {
        try {
            // Accepts a string or a number; a value such as "30" gives 30, while "30.5" or "1h"
            // falls back to 3600.
            return Integer.parseInt(json.optString("periodOfValiditySeconds", "3600"));
        } catch (NumberFormatException e) {
            return 3600;
        }
    }
}
