/*
 * Runs each registered RollParser on the matching sub-object of a JSON config and keeps the
 * non-null results by key. Only one parser is registered, for "videoDaiRoll".
 */
package com.torvitec.monetize.v2.roll;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DaiRollManager {
    private Map<String, RollParser> parsers = new HashMap<String, RollParser>(){{
        put("videoDaiRoll", RollAdsParser.builder().build());
    }};

    private Map<String, Object> results = new HashMap<>();

    public static DaiRollManager create() {
        return new DaiRollManager();
    }

    public void parse(JSONObject json) {
        // Results from an earlier parse are dropped first, so a null json leaves none.
        clear();
        if(json == null) {
            return;
        }
        for(String key : parsers.keySet()) {
            RollParser parser = parsers.get(key);
            // When the key is missing, the parser receives null. A null result stores nothing for
            // that key.
            Object parseResult = parser.parse(json.optJSONObject(key));
            if(parseResult == null) {
                continue;
            }
            results.put(key, parseResult);
        }
    }

    public void clear() {
        this.results.clear();
    }
}
