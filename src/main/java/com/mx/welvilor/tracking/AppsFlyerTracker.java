/*
 * Wraps the AppsFlyer SDK behind one eagerly created instance. init starts the SDK with this
 * object as its conversion listener, so the attribution callbacks at the end arrive here and go to
 * whichever ILinkParseListener is set. The static methods build an event map and send it through
 * trackEvent. generateShareLink turns an InviteLinkBuilder into a link delivered through a
 * callback.
 */
package com.mx.welvilor.tracking;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.listener.ValueCallback;
import com.mx.welvilor.module.FeedItem;
import com.next.innovation.takatak.lite.R;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer attribution, deep-link resolution, share links and in-app events.
 */
public class AppsFlyerTracker implements AppsFlyerConversionListener {

    /**
     * Created when the class loads, so every caller shares the one listener field.
     */
    private static final AppsFlyerTracker INSTANCE = new AppsFlyerTracker();

    private ILinkParseListener attributionListener;

    public static AppsFlyerTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK for the app; attribution results come back to this tracker.
     */
    public void init() {
        Context context = BaseApp.getAppContext();
        // The dev key comes from a string resource. Passing this object makes the overrides below
        // receive the attribution results.
        AppsFlyerLib.getInstance().init(context.getString(R.string.appsflyer_dev_key), this, context);
        AppsFlyerLib.getInstance().startTracking(context);
    }

    /**
     * The listener hears the result of the next link resolved through performOnAppAttribution;
     * null stops listening.
     */
    public void setAttributionListener(ILinkParseListener listener) {
        // Only one listener is kept; a new one replaces the previous one.
        attributionListener = listener;
    }

    public void updateUninstallToken(String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(BaseApp.getAppContext(), token);
    }

    /**
     * Builds the short link through AppsFlyer; when that fails (offline), the long form that the
     * generator builds locally is handed on instead.
     */
    public void generateShareLink(InviteLinkBuilder builder, ValueCallback<String> callback) {
        Context context = BaseApp.getAppContext();
        final LinkGenerator generator = builder.toLinkGenerator(context);
        generator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
            @Override
            public void onResponse(String link) {
                callback.onResult(link);
            }

            @Override
            public void onResponseError(String error) {
                callback.onResult(generator.generateLink());
            }
        });
    }

    public static void recordShare(FeedItem item, int fromType) {
        Map<String, Object> values = new HashMap<>();
        // A null item still sends the event, with a null content id.
        values.put(AFInAppEventParameterName.CONTENT_ID, item == null ? null : item.id);
        values.put(AFInAppEventParameterName.PARAM_1, fromType);
        trackEvent(AFInAppEventType.SHARE, values);
    }

    public static void trackShareSubmitted(FeedItem item, int fromType) {
        // Sends the same SHARE event as recordShare.
        recordShare(item, fromType);
    }

    public static void recordStream(String videoId) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CONTENT_ID, videoId);
        trackEvent(AFInAppEventType.CONTENT_VIEW, values);
    }

    public static void onInviteEarned(String inviteCode) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.DESCRIPTION, inviteCode);
        trackEvent(AFInAppEventType.INVITE, values);
    }

    public static void trackFirstMinutesConsumed(FeedItem video, Long watchTime, String pageName, Long duration) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CONTENT_ID, video == null ? null : video.id);
        values.put(AFInAppEventParameterName.PARAM_1, watchTime);
        values.put(AFInAppEventParameterName.PARAM_2, pageName);
        values.put(AFInAppEventParameterName.PARAM_3, duration);
        // A custom event name rather than an AFInAppEventType constant. Watch time and duration go
        // in as given, null included.
        trackEvent("first_minutes_consumed", values);
    }

    private static void trackEvent(String name, Map<String, Object> values) {
        // Every event uses the application context, so these static methods work without an
        // Activity.
        AppsFlyerLib.getInstance().trackEvent(BaseApp.getAppContext(), name, values);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data) {
    }

    @Override
    public void onConversionDataFail(String error) {
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> data) {
        // Read once into a local, so a listener cleared between the check and the call is not
        // dereferenced.
        ILinkParseListener listener = attributionListener;
        if (listener != null) {
            listener.onLinkParseSuccess(data);
        }
    }

    @Override
    public void onAttributionFailure(String error) {
        ILinkParseListener listener = attributionListener;
        if (listener != null) {
            listener.onLinkParseFailed(error);
        }
    }
}
