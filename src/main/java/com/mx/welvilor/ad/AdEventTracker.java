/*
 * Turns ad callbacks from the monetization library into tracking events and sends each one through
 * Tracker.track. Impression and click callbacks go through trackEvent, which adds the ad ids, the
 * host package name and, when package info can be read, its version data and SDK level. onAdEvent
 * maps a lifecycle enum value to a fixed name and copies the caller's params. Every event is built
 * as an InterceptedEvent and given the shared adCallback dispatcher.
 */
package com.mx.welvilor.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.log.AppLogger;
import app.tracking.Tracker;
import app.tracking.dispatch.EventDispatcher;
import app.tracking.event.BaseEvent;
import app.tracking.event.InterceptedEvent;
import app.tracking.firebase.FirebaseTracker;
import app.tracking.tracker.BatchTracker;

import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdEventListener;

import java.util.Map;

import org.json.JSONObject;

public class AdEventTracker implements AdEventListener {
    /**
     * Receives an event name and a candidate tracker, and calls track only on BatchTracker or
     * FirebaseTracker instances; this dispatcher skips trackers of any other type.
     */
    public static final EventDispatcher adCallback = (eventName, tracker) -> {
        if (tracker instanceof BatchTracker || tracker instanceof FirebaseTracker) {
            tracker.track(eventName);
        }
    };
    /**
     * Read only by trackEvent, for the package name and the PackageManager lookup.
     */
    private final Context context;

    public AdEventTracker(Context context) {
        this.context = context;
    }

    @Override
    public void onImpressionEvent(String internalId, JSONObject object) {
        AppLogger.logInfo("mxAd impress: %s", internalId);
        trackEvent("mxAdImpression", internalId, object);
    }

    @Override
    public void onClickEvent(String internalId, JSONObject object) {
        AppLogger.logInfo("mxAd clicked: %s", internalId);
        trackEvent("mxAdClicked", internalId, object);
    }

    @Override
    public void onAdEvent(AdEvent event, Map<String, Object> params) {
        // A null event returns before anything is built, so nothing is tracked.
        if (event == null) return;
        String eventName = null;
        // Enum values not listed here reach default and leave eventName null, and the isEmpty
        // check below then drops the event.
        switch (event) {
            case AD_REQUEST:
                eventName = "AdRequest";
                break;
            case LOAD_SUCCESS:
                eventName = "AdLoadSuccess";
                break;
            case LOAD_FAIL:
                eventName = "AdLoadFail";
                break;
            case SHOWN:
                eventName = "AdShown";
                break;
            case NOT_SHOWN:
                eventName = "AdNotShown";
                break;
            case CLICKED:
                eventName = "AdClicked";
                break;
            case CLOSED:
                eventName = "AdClosed";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(eventName)) return;
        BaseEvent ev = new InterceptedEvent(eventName, adCallback);
        Map<String, Object> evParams;
        // With null or empty params the event keeps only its own params; otherwise putAll
        // overwrites any keys the event already held with the caller's values.
        if (params != null && !params.isEmpty()) {
            evParams = ev.getParams();
            evParams.putAll(params);
        }
        Tracker.track(ev);
    }

    /**
     * Shared by onImpressionEvent and onClickEvent, which differ only in the event name passed in.
     */
    private void trackEvent(String eventName, String internalId, JSONObject object) {
        BaseEvent event = new InterceptedEvent(eventName, adCallback);
        Map<String, Object> map = event.getParams();
        // Stored as given, even when internalId is null; the two optional ids below are skipped
        // when empty.
        map.put("mxAdId", internalId);
        // optString returns an empty string for a missing key, so putIfNotEmpty leaves the key out
        // rather than storing an empty value.
        putIfNotEmpty(map, "mxAdInternalId", object.optString("internalId"));
        putIfNotEmpty(map, "mxAdTargetPackageName",
                object.optString("targetPackageName"));
        String packageName = context.getPackageName();
        map.put("mxAdSourcePackageName", packageName);
        // If the package lookup throws, the stack trace is printed and the event is still tracked,
        // but without version code, version name and the SDK level, because all three are put
        // inside the try.
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            // The version code is stored as a String, while the SDK level below is stored as an
            // Integer.
            map.put("mxAdSourceVersionCode", String.valueOf(info.versionCode));
            map.put("mxAdSourceVersionName", info.versionName);
            map.put("mxAdAndroidVersion", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker.track(event);
    }

    /**
     * Null or empty data leaves the map unchanged.
     */
    private static void putIfNotEmpty(Map<String, Object> map, String key, String data) {
        if (TextUtils.isEmpty(data)) return;
        map.put(key, data);
    }
}
