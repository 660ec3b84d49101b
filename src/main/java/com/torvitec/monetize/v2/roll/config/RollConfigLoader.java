/*
 * Builds roll ad groups from a JSON config. load takes the object under the given key, clears the
 * stored groups, and then walks its "portrait" and "landscape" sections. Each section maps
 * position names to arrays of ad configs. Every array becomes one RollGroup, keyed by orientation,
 * underscore and position. Its entries are interstitial or native placements, chosen by the
 * registered type of each item.
 */
package com.torvitec.monetize.v2.roll.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.AdRequest;
import com.torvitec.monetize.v2.interstitial.InterstitialManager;
import com.torvitec.monetize.v2.interstitial.InterstitialProvider;
import com.torvitec.monetize.v2.internal.AdParser;
import com.torvitec.monetize.v2.panel.PanelNativePlacement;
import com.torvitec.monetize.v2.admob.NativeAdFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollConfigLoader {
    /**
     * Groups are keyed by buildKey, e.g. "portrait_top"; a later position with the same key
     * replaces the earlier group.
     */
    private Map<String, RollGroup> groups = new HashMap<>();

    public void load(JSONObject config, String key, AdRequest cache, int ctx, AdParser adParser, Bundle data) {
        JSONObject jsonObject = config.optJSONObject(key);
        // A missing key leaves the previously loaded groups untouched, because clear runs only
        // after this check.
        if (jsonObject == null) {
            return;
        }
        clear();
        try {
            loadOrientation("portrait", jsonObject, cache, ctx, adParser, data);
            loadOrientation("landscape", jsonObject, cache, ctx, adParser, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadOrientation(String type, JSONObject jsonObject, AdRequest cache, int ctx, AdParser adParser, Bundle data) throws JSONException {
        JSONObject config = jsonObject.optJSONObject(type);
        if (config == null) return;
        //split by pos
        Iterator<String> iterable = config.keys();
        while (iterable.hasNext()) {
            String pos = iterable.next();
            //ids
            JSONArray jsonPos = config.optJSONArray(pos);
            if (jsonPos == null) continue;
            // Builds one synthetic placement id per array slot, e.g. "landscape:0", "landscape:1".
            // Items skipped below still use up their index, so each id stays aligned with its
            // position in the array.
            JSONArray placementIds = new JSONArray();
            for (int i = 0; i < jsonPos.length(); i++) {
                placementIds.put(type + ":" + i);
            }
            List<RollGroup.Entry> entries = new ArrayList<>();
            for (int i = 0; i < jsonPos.length(); i++) {
                JSONObject object = jsonPos.optJSONObject(i);
                String adType = object.optString("type");
                if (TextUtils.isEmpty(adType)) {
                    continue;
                }
                // Interstitial registration is checked first, so a type known to both registries
                // becomes an interstitial; types in neither are dropped.
                if (InterstitialProvider.isRegistered(adType)) {
                    InterstitialManager interstitial = new InterstitialManager(MxAdManager.getInstance().getApplication(),
                            placementIds.optString(i), cache, ctx, MxAdManager.getInstance(), adParser, 3600000, data);
                    // toJSONObject pairs each id with the item at the same index, e.g.
                    // {"portrait:0": item0, "portrait:1": item1}. Every manager therefore receives
                    // the whole position, not only its own item.
                    interstitial.loadConfig(jsonPos.toJSONObject(placementIds));
                    entries.add(new RollGroup.Entry(adType, interstitial));
                } else if (NativeAdFactory.isRegistered(adType)) {
                    PanelNativePlacement panelNativeManager = new PanelNativePlacement(MxAdManager.getInstance().getApplication(), placementIds.optString(i), AdParser.DEFAULT);
                    panelNativeManager.onConfigUpdated(jsonPos.toJSONObject(placementIds));
                    entries.add(new RollGroup.Entry(adType, panelNativeManager));
                }
            }
            groups.put(buildKey(type, pos), new RollGroup(entries));
        }
    }


    private String buildKey(String orientation, String type) {
        return orientation + "_" + type;
    }

    public void clear() {
        groups.clear();
    }
}
