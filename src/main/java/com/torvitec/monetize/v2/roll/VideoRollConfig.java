/*
 * Reads one roll section of a JSON config into a map of SongRollAd entries keyed by each entry's
 * name. parseAll builds one instance per roll key from the same config object. An instance fills
 * its map only when its own section has enable set to "1" and a non-empty ads array.
 */
package com.torvitec.monetize.v2.roll;

import android.text.TextUtils;

import com.torvitec.monetize.v2.AdConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRollConfig {
    private final String name;
    private Map<String, AdConfig> ads = new HashMap<>();

    public VideoRollConfig(String rollKey, JSONObject cfg) {
        AdConfig adConfig = new AdConfig(){};
        // A null or empty key falls back to "videoRoll", and that is the section parse reads.
        this.name = TextUtils.isEmpty(rollKey) ? "videoRoll" : rollKey;
        parse(cfg);
    }

    /**
     * Returns an immutable empty map for a null config or a null or empty key set. Otherwise it
     * returns one entry per key, with an empty ads map when that key's section is missing or
     * disabled.
     */
    public static Map<String, VideoRollConfig> parseAll(JSONObject cfg, Set<String> rollKeys) {
        if(cfg == null || rollKeys == null || rollKeys.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, VideoRollConfig> results = new HashMap<>();
        for(String key : rollKeys) {
            results.put(key, new VideoRollConfig(key, cfg));
        }
        return results;
    }

    private void parse(JSONObject cfg) {
        // Clears the map first, so a config without a usable section leaves no entries.
        clear();
        if(cfg == null) {
            return;
        }
        JSONObject jsonObject = cfg.optJSONObject(name);
        if(jsonObject == null) {
            return;
        }
        if(!("1".equals(jsonObject.optString("enable")))) {
            return;
        }
        long noAdTime = jsonObject.optLong("noAdTime", 0);
        long minAppUsage = jsonObject.optLong("minAppUsage", 0);
        int vastTimeOut = jsonObject.optInt("vastTimeOut", -1);
        JSONArray ads = jsonObject.optJSONArray("ads");
        if(ads == null || ads.length() == 0) {
            return;
        }
        int len = ads.length();
        for(int i = 0; i < len; i++) {
            // Each element is tried on its own, so a bad element or one without baseUrl is printed
            // and skipped without stopping the loop. Entries with the same name overwrite each
            // other, and nameless entries share the key "default".
            try {
                JSONObject jsObj = ads.getJSONObject(i);
                // Declared as RollAdConfig to call getName. The raw Map cast on the next line lets
                // it be stored in this map typed for AdConfig.
                RollAdConfig rollAdConfig = new SongRollAd(jsObj);
                ((Map) this.ads).put(rollAdConfig.getName(), rollAdConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clear() {
        this.ads.clear();
    }
}
