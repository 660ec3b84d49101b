/*
 * Tracks a single "activate" event holding device model, OS version, screen metrics, a new-install
 * flag and the installer package. A private preference file named "event" holds a "done" flag.
 * reportActivation returns at once when the flag is set, and sets it only after Tracker.track has
 * been called, so the event is tracked once until the app's data is cleared. Each group of fields
 * is gathered in its own try block, so a failure in one group leaves out only that group's keys.
 */
package com.mx.welvilor.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.tracking.Tracker;
import app.tracking.event.Event;
import app.tracking.event.InterceptedEvent;

import java.util.HashMap;
import java.util.Map;

public class ActivationReporter {


    /**
     * The event is bound to AnalyticsEvent.primaryDispatcher, the same dispatcher
     * AnalyticsEvent.send uses, so it goes to the trackers that ordinary events reach.
     */
    private static Event createActivateEvent() {
        return new InterceptedEvent("activate", AnalyticsEvent.primaryDispatcher);
    }

    public static void reportActivation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("done", false)) {
            return;
        }



        // All values are stored as text; numbers are turned into strings with + "".
        Map<String, String> stringMap = new HashMap<>();
        try {
            stringMap.put("model", android.os.Build.MODEL);
            stringMap.put("manufacturer", android.os.Build.MANUFACTURER);
            stringMap.put("androidVersion", android.os.Build.VERSION.SDK_INT + "");
            stringMap.put("osVersion", android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
            //ignore
        }
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            stringMap.put("screenWidth", displayMetrics.widthPixels + "");
            stringMap.put("screenHeight", displayMetrics.heightPixels + "");
            stringMap.put("screenDpi", displayMetrics.densityDpi + "");
        } catch (Exception e) {
            //ignore
        }
        try {
            // Example: if lastUpdateTime minus firstInstallTime is 120000 ms, that is more than 10
            // * 10 * 1000 = 100000, so isNew is "false". A difference of 0 gives "true".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            // An update within 100 seconds of the first install still counts as a new install
            if (packageInfo.lastUpdateTime - packageInfo.firstInstallTime > (10 * 10 * 1000l)) {
                stringMap.put("isNew", "false");
            } else {
                stringMap.put("isNew", "true");
            }
            stringMap.put("installer", getInstallerPackage(context));
        } catch (Exception e) {
            //ignore
        }
        Event event = createActivateEvent();
        event.getParams().putAll(stringMap);
        Tracker.track(event);
        // The flag is written last. If createActivateEvent or Tracker.track throws, the flag stays
        // unset and the next call tries again.
        sharedPreferences.edit().putBoolean("done", true).apply();
    }

    /**
     * Maps a null or "" installer name to "unknown", the same rule as
     * CommonParamsProvider.getInstallerName. Any exception from PackageManager reaches the caller;
     * reportActivation catches it.
     */
    public static String getInstallerPackage(Context context) {
        String installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installerPackage == null || installerPackage.equals("")) {
            installerPackage = "unknown";
        }
        return installerPackage;
    }
}
