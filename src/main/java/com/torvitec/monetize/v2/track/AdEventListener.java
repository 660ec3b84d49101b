package com.torvitec.monetize.v2.track;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives tracking events. AdTracking fetches it from MxAdManager and sends nothing when it is
 * null.
 */
public interface AdEventListener {
    void onAdEvent(AdEvent event, Map<String, Object> data);

    void onCustomEvent(String event, JSONObject data);

    void onErrorEvent(String event, JSONObject data);
}
