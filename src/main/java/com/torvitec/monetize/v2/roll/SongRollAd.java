/*
 * Roll ad entry that is also an AdConfig. It runs the RollAdConfig constructor first, so a missing
 * baseUrl still throws, and then reads song keys with defaults of 4, 30 and 0.
 */
package com.torvitec.monetize.v2.roll;

import com.torvitec.monetize.v2.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SongRollAd extends RollAdConfig implements AdConfig {
    public SongRollAd(JSONObject json) throws JSONException {
        super(json);
        int afterNoOfSong = json.optInt("adAfterNoOfSong", 4);
        int timeBetweenAdInSec = json.optInt("timeBetweenAdInSec", 30);
        long min = json.optLong("minAppUsage", 0);
    }
}
