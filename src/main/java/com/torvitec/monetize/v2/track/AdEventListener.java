/*
 * Receiver for ad tracking: lifecycle events with a parameter map, plus click and impression
 * callbacks keyed by ad id.
 */
package com.torvitec.monetize.v2.track;

import java.util.Map;

import org.json.JSONObject;

public interface AdEventListener {
    void onAdEvent(AdEvent event, Map<String, Object> data);

    void onClickEvent(String adId, JSONObject data);

    void onImpressionEvent(String adId, JSONObject data);
}
