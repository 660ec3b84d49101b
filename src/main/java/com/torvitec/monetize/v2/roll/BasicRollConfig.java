/*
 * Reads one roll section of a JSON config into a map of RollAdConfig entries keyed by each entry's
 * name. parseAll builds one instance per roll key from the same config object. Each instance looks
 * up only its own section and fills its map only when that section has enable set to "1" and a
 * non-empty ads array.
 */
package com.torvitec.monetize.v2.roll;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasicRollConfig {
    private final String name;
    private Map<String, Object> ads = new HashMap<>();

    public BasicRollConfig(String rollKey, JSONObject cfg) {
        Object placeholder = new Object(){};
        // A null or empty key falls back to "videoRoll", and that is the section parse reads.
        this.name = TextUtils.isEmpty(rollKey) ? "videoRoll" : rollKey;
        parse(cfg);
    }

    /**
     * Returns an immutable empty map for a null config or a null or empty key set. Otherwise it
     * returns one entry per key, even when that key's section is missing or disabled, in which
     * case that entry's map is empty.
     */
    public static Map<String, BasicRollConfig> parseAll(JSONObject cfg, Set<String> rollKeys) {
        if(cfg == null || rollKeys == null || rollKeys.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, BasicRollConfig> results = new HashMap<>();
        for(String key : rollKeys) {
            results.put(key, new BasicRollConfig(key, cfg));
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
        int vastTimeOut = jsonObject.optInt("vastTimeOut", -1);
        JSONArray ads = jsonObject.optJSONArray("ads");
        if(ads == null || ads.length() == 0) {
            return;
        }
        int len = ads.length();
        for(int i = 0; i < len; i++) {
            // Each element is tried on its own. One that is not an object, or that lacks baseUrl,
            // is printed and skipped while the rest still load. Entries with the same name
            // overwrite each other, and nameless entries share the key "default".
            try {
                JSONObject jsObj = ads.getJSONObject(i);
                RollAdConfig rollAdConfig = new RollAdConfig(jsObj);
                this.ads.put(rollAdConfig.getName(), rollAdConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clear() {
        this.ads.clear();
    }
}
