/*
 * Bound service that receives messages from HostServiceConnection and turns them into session and
 * analytics calls. A Messenger wraps a Handler whose codes must match the sender: 33 marks the app
 * foreground, 34 background, and 17 carries an event name and JSON params in a Bundle. Messages
 * are handled one at a time on the handler's thread, and ones not yet handled are dropped when a
 * client unbinds.
 */
package com.torvitec.h5.remote;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.mx.welvilor.analytics.AnalyticsEvent;
import com.mx.welvilor.analytics.SessionTracker;
import com.mx.welvilor.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HostService extends Service {

    private Messenger messenger;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // game resumed
                case 33:
                    SessionTracker.onAppForeground();
                    break;
                // game stopped
                case 34:
                    SessionTracker.onAppBackground(getApplicationContext());
                    break;
                // track event
                case 17:
                    handleTrackEvent(msg.getData());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The Messenger is built once in the constructor, so onBind hands the same binder to every
     * client.
     */
    public HostService() {
        messenger = new Messenger(handler);
    }

    @Override
    public void onCreate() {
        Logger.debug("H5_Page", String.format("HostService[%s] onCreate", hashCode()));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug("H5_Page", String.format("HostService[%s] onDestroy", hashCode()));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("H5_Page", String.format("HostService[%s] onStartCommand[flags=%s, startId=%s]", hashCode(), flags, startId));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("H5_Page", String.format("HostService[%s] onBind", hashCode()));
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("H5_Page", String.format("HostService[%s] onUnbind", hashCode()));
        // Clears messages not yet handled, so a resume, stop or event sent just before unbinding
        // may never be processed.
        handler.removeCallbacksAndMessages(null);
        return super.onUnbind(intent);
    }

    private void handleTrackEvent(Bundle data) {
        if (data == null) {
            return;
        }
        String eventName = data.getString("event_name");
        String eventParamStr = data.getString("event_params");
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Logger.debug("H5_Page", String.format("onTrack eventName=%s, params=%s", eventName, eventParamStr));
        // Every value is stored as a string via optString: {"level":3,"ok":true} gives level "3"
        // and ok "true". A malformed params string fails in the JSONObject constructor and leaves
        // the map empty, but the event is still sent.
        Map<String, Object> params = new HashMap<>(1);
        try {
            if (!TextUtils.isEmpty(eventParamStr)) {
                JSONObject paramObj = new JSONObject(eventParamStr);
                Iterator<String> iterator = paramObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, paramObj.optString(key));
                }
            }
        } catch (Exception ignored) {
        }
        AnalyticsEvent analyticsEvent = AnalyticsEvent.create(eventName);
        analyticsEvent.withParams(params);
        analyticsEvent.send();
    }
}
