/*
 * Client side of HostService: binds to it, sends analytics events and signals resume and stop.
 * Events sent while no Messenger is connected, or whose send fails, are queued in pendingEvents
 * and trigger a rebind; onServiceConnected replays the queue. Lifecycle callbacks are registered
 * on the Application, so resume and stop of any activity in the app, not only the owning one, are
 * reported while connected. unbindHostService ends both the binding and the callbacks.
 */
package com.torvitec.h5.remote;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Pair;

import com.mx.welvilor.utils.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HostServiceConnection implements ServiceConnection {

    /**
     * Forwards only resumed and stopped events; every other lifecycle callback is ignored.
     */
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private HostServiceConnection connection;

        private ActivityCallbacks(HostServiceConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            connection.sendResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            connection.sendStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    private Activity activity;
    private Messenger service;
    /**
     * Events waiting for a connected service, in arrival order; each entry is the event name and
     * its JSON params string.
     */
    private List<Pair<String, String>> pendingEvents;
    private ActivityCallbacks lifecycleCallbacks;

    public HostServiceConnection(Activity activity) {
        this.activity = activity;
        pendingEvents = new LinkedList<>();
        lifecycleCallbacks = new ActivityCallbacks(this);
    }

    /**
     * Skipped when not connected; unlike events, resume and stop signals are never queued.
     */
    private void sendResume() {
        if (service == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 33;
        try {
            service.send(message);
        } catch (Exception e) {
            Logger.debug("H5_Page", "send game resume exception", e);
        }
    }

    private void sendStop() {
        if (service == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 34;
        try {
            service.send(message);
        } catch (Exception e) {
            Logger.debug("H5_Page", "send game stop exception", e);
        }
    }

    /**
     * The queue is copied and cleared before replay, so an event whose send fails again is
     * re-added to the fresh list, not the one being iterated; three queued events with the second
     * failing leave one entry queued.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service = new Messenger(iBinder);
        if (!pendingEvents.isEmpty()) {
            Iterator<Pair<String, String>> iterator = new LinkedList<>(pendingEvents).iterator();
            pendingEvents.clear();
            while (iterator.hasNext()) {
                Pair<String, String> pair = iterator.next();
                trackEvent(pair.first, pair.second);
                iterator.remove();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Cleared on a lost connection so later events queue instead of going to a dead Messenger.
        service = null;
    }

    /**
     * Can run many times, since trackEvent calls it for each queued event; any exception while
     * binding is only logged and the event stays queued.
     */
    public void bindHostService() {
        try {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks); // safe dedup
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            Intent intent = new Intent(activity, HostService.class);
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.debug("H5_Page", "bind host service exception", e);
        }
    }

    public void unbindHostService() {
        try {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            activity.unbindService(this);
        } catch (Exception e) {
            Logger.debug("H5_Page", "unbind host service exception", e);
        }
    }

    /**
     * Sends code 17 with the name and params under "event_name" and "event_params", the keys
     * HostService reads back.
     */
    public void trackEvent(String eventName, String params) {
        if (service == null) {
            pendingEvents.add(Pair.create(eventName, params));
            bindHostService();
            return;
        }
        Message message = Message.obtain();
        message.what = 17;
        Bundle bundle = new Bundle();
        bundle.putString("event_name", eventName);
        bundle.putString("event_params", params);
        message.setData(bundle);
        try {
            service.send(message);
        } catch (Exception e) {
            Logger.debug("H5_Page", "send track exception", e);
            // A failed send keeps the event by requeueing it and binding again, so it is retried
            // on the next onServiceConnected.
            pendingEvents.add(Pair.create(eventName, params));
            bindHostService();
        }
    }
}
