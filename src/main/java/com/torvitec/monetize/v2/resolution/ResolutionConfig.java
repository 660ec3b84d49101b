/*
 * Reads a resolution setting from JSON and matches it against a fixed table of three
 * "WIDTHxHEIGHT" keys, with 640x360 as the default.
 */
package com.torvitec.monetize.v2.resolution;

import android.text.TextUtils;

import app.log.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResolutionConfig {
    private static final Map<String,Resolution> resolutions = new HashMap<>();
            static {
                resolutions.put("640x360", new Resolution(640, 360));
                resolutions.put("854x480", new Resolution(854, 480));
                resolutions.put("1280x720", new Resolution(1280, 720));
            }
    private Resolution defaultResolution = new Resolution(640, 360);

    /**
     * Any exception while reading is logged as a warning rather than thrown.
     */
    public void parse(JSONObject jsonObject) {
        try {
            String baseUrl = jsonObject.optString("baseUrl");
            Resolution resolution = findResolution(jsonObject.optString("resolutions"));

        } catch (Exception e) {
            AppLogger.logWarningTagged("DownloadedAd", "Error parsing downloaded ads config ", e);
        }
    }

    /**
     * Returns null for an empty, null or unlisted key; the lookup is an exact string match, so
     * "1280X720" finds nothing.
     */
    private Resolution findResolution(String res){
        try{
            if(!TextUtils.isEmpty(res)){
                return resolutions.get(res);
            }
        }catch (Exception e){ }
        return null;
    }
}
