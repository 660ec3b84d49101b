/*
 * Holds an enabled flag for usage-based behaviour, read from JSON as soon as the object is
 * constructed.
 */
package com.torvitec.monetize.v2.usage;

import com.torvitec.monetize.v2.interstitial.InterstitialManager;

import org.json.JSONObject;

public class UsageConfig {


    private boolean enabled;

    public UsageConfig(String key, JSONObject jsonObject, InterstitialManager interstitialManager) {
        parse(jsonObject);
    }

    void parse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // Any "enable" above zero enables; a null object leaves the flag false.
        enabled = jsonObject.optInt("enable") > 0;
        if (enabled) {
            jsonObject.optInt("minDuration", 0);

            jsonObject.optInt("minAppUsage", 0);

            jsonObject.optInt("backgroundFrequency", 0);

            Math.max(10,jsonObject.optInt("appInactiveTime", 0));
        }
    }




}
