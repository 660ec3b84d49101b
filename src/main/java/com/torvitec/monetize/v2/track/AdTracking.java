/*
 * Forwards ad tracking to the listener held by MxAdManager and builds the parameter maps those
 * events carry. The send methods look up the listener on every call and drop the event when none
 * is set, so nothing is queued. Each build method returns a fresh HashMap with "adType",
 * "adUnitId" and "startTime" when an ad is present, plus a "timeStamp" of the current wall-clock
 * time. sendAdEventWithReason chains buildAdParams and sendAdEvent.
 */
package com.torvitec.monetize.v2.track;

import android.text.TextUtils;

import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.admob.CachedAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdTracking {
    public static void sendClickEvent(String adId, JSONObject data) {
        // The listener is fetched per call, so one set later takes effect at once; a null listener
        // makes this a no-op.
        AdEventListener listener = MxAdManager.getInstance().getTrackingManager();
        if (listener != null) {
            listener.onClickEvent(adId, data);
        }
    }

    public static void sendImpressionEvent(String adId, JSONObject data) {
        AdEventListener listener = MxAdManager.getInstance().getTrackingManager();
        if (listener != null) {
            listener.onImpressionEvent(adId, data);
        }
    }

    public static void sendAdEvent(AdEvent event, Map<String, Object> data) {
        AdEventListener listener = MxAdManager.getInstance().getTrackingManager();
        if (listener != null) {
            listener.onAdEvent(event, data);
        }
    }

    public static Map<String, Object> buildAdParams(CachedAd cachedAd) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("adType", cachedAd.getType());
        eventData.put("adUnitId", cachedAd.getPlacementId());
        // The request time comes from the cached ad itself, unlike the Ad2 builders below, which
        // take startTime as an argument.
        eventData.put("startTime", cachedAd.getRequestTime());
        eventData.put("timeStamp", System.currentTimeMillis());
        return eventData;
    }

    public static Map<String, Object> buildErrorParamsFromCode(Ad2 ad,
                                                               int error,
                                                               long startTime) {
        // The numeric code is stored as text, e.g. error 3 becomes errorReason "3".
        return buildErrorParams(ad, String.valueOf(error), startTime);
    }


    public static Map<String, Object> buildErrorParams(Ad2 ad,
                                                       String err,
                                                       long startTime) {
        Map<String, Object> eventData = new HashMap<>();
        // With a null ad, only "timeStamp" and "errorReason" are set.
        if (ad != null) {
            eventData.put("adType", ad.getType());
            eventData.put("adUnitId", ad.getId());
            eventData.put("startTime", startTime);
        }
        eventData.put("timeStamp", System.currentTimeMillis());
        // A null err is stored as the string "null" rather than left out.
        eventData.put("errorReason", String.valueOf(err));
        return eventData;
    }


    public static Map<String, Object> buildParamsWithExtras(Ad2 ad,
                                                            long startTime,
                                                            Map<String, Object> extrasMap) {
        Map<String, Object> eventData = new HashMap<>();
        if (ad != null) {
            eventData.put("adType", ad.getType());
            eventData.put("adUnitId", ad.getId());
            eventData.put("startTime", startTime);
        }
        eventData.put("timeStamp", System.currentTimeMillis());
        if (extrasMap != null && !extrasMap.isEmpty()) {
            // Extras are added last, so a key such as "timeStamp" in extrasMap overrides the built
            // value.
            eventData.putAll(extrasMap);
        }
        return eventData;
    }

    public static Map<String, Object> buildParams(Ad2 ad,
                                                  long startTime) {
        return buildParamsWithExtras(ad, startTime, null);
    }

    public static void sendAdEventWithReason(AdEvent event, CachedAd cachedAd, String reason) {
        Map<String, Object> eventData = buildAdParams(cachedAd);
        // Both null and empty reasons leave the "reason" key out.
        if (!TextUtils.isEmpty(reason)) {
            eventData.put("reason", reason);
        }
        sendAdEvent(event, eventData);
    }
}
