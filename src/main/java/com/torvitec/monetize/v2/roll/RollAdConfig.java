/*
 * Reads one roll ad entry from JSON. name defaults to "default", and baseUrl is required.
 */
package com.torvitec.monetize.v2.roll;

import org.json.JSONException;
import org.json.JSONObject;

public class RollAdConfig {

    private final String name;

    public RollAdConfig(JSONObject json) throws JSONException {
        this.name = json.optString("name", "default");
        // getString throws JSONException when baseUrl is absent, so the constructor fails and
        // callers that catch it skip the entry.
        String baseUrl = json.getString("baseUrl");
        boolean enabled = "1".equals(json.optString("enable"));
        boolean needParameter = json.optBoolean("needParameter", false);
        int mediaLoadTimeoutInMs = json.optInt("mediaLoadTimeoutInMs", -1);
        int vastTimeoutInMs = json.optInt("vastTimeoutInMs", -1);
        int maxBitrate = json.optInt("maxBitrate", -1);
        String cmsId = json.optString("cmsId", null);
        long preloadDuration = json.optLong("preloadDuration", -1);
    }

    public String getName() {
        return name;
    }
}
