/*
 * Builds named events with a parameter map and hands them to Tracker, choosing which trackers get
 * them through a dispatcher. send uses primaryDispatcher, which covers batch and Firebase
 * trackers. sendDebug uses secondaryDispatcher, which covers realtime instead of batch. Under
 * both, a tracker implementing EventCondition also receives the event when it agrees. Both send
 * methods add the current user id, log the parameters as JSON and call Tracker.track. The setters
 * drop empty keys and null values.
 */
package com.mx.welvilor.analytics;

import android.text.TextUtils;

import app.tracking.Tracker;
import app.tracking.dispatch.EventDispatcher;
import app.tracking.event.Event;
import app.tracking.event.InterceptedEvent;
import app.tracking.firebase.FirebaseTracker;
import app.tracking.tracker.BatchTracker;
import app.tracking.tracker.RealtimeTracker;

import com.mx.welvilor.utils.Logger;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsEvent {

    /**
     * shouldSend is asked only of trackers that are neither BatchTracker nor FirebaseTracker; for
     * those two the || stops early. A tracker that matches no branch does not receive the event.
     */
    public static final EventDispatcher primaryDispatcher = (event, tracker) -> {
        if (tracker instanceof BatchTracker
                || tracker instanceof FirebaseTracker
                || ((tracker instanceof EventCondition) && ((EventCondition) tracker).shouldSend())) {
            tracker.track(event);
        }
    };

    public static final EventDispatcher secondaryDispatcher = (event, tracker) -> {
        if (tracker instanceof RealtimeTracker
                || tracker instanceof FirebaseTracker
                || ((tracker instanceof EventCondition) && ((EventCondition) tracker).shouldSend())) {
            tracker.track(event);
        }
    };

    protected String eventName;
    protected Map<String, Object> params;
    private static final String TAG = AnalyticsEvent.class.getSimpleName();

    /**
     * Instances come from create, which rejects empty names.
     */
    protected AnalyticsEvent(String name) {
        eventName = name;
        params = new HashMap<>();
    }

    public AnalyticsEvent withParam(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public AnalyticsEvent withParams(Map<String, Object> params) {
        addParams(params);
        return this;
    }

    public void sendDebug() {
        Event event = new InterceptedEvent(eventName, secondaryDispatcher);
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getId())) {

                // Replaces any caller-supplied "userid". Unlike CommonParamsProvider, only a
                // non-empty id is checked here, not a token.
                params.put("userid", userInfo.getId());
            }
        }
        event.getParams().putAll(params);
        Logger.debug(TAG, eventName + "\t" + new JSONObject(event.getParams()));
        Tracker.track(event);
    }

    /**
     * withParams goes through here. A null or empty source leaves params unchanged, and entries
     * with an empty key or a null value are skipped one by one.
     */
    public AnalyticsEvent addParams(Map<String, Object> source) {
        if (source == null || source.isEmpty()) {
            return this;
        }
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!TextUtils.isEmpty(key) && value != null) {
                params.put(key, value);
            }
        }
        return this;
    }

    public void send() {
        // params belongs to this object and is not cleared. Calling send again tracks the same
        // parameters, including the userid added below.
        Event event = new InterceptedEvent(eventName, primaryDispatcher);
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getId())) {
                params.put("userid", userInfo.getId());
            }
        }
        event.getParams().putAll(params);
        Logger.debug(TAG, eventName + "\t" + new JSONObject(event.getParams()));
        Tracker.track(event);
    }

    /**
     * Throws IllegalArgumentException for a null or empty name, so every event has a name.
     */
    public static AnalyticsEvent create(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name can not empty");
        }
        return new AnalyticsEvent(name);
    }


}
