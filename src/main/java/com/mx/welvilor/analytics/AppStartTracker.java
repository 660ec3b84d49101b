/*
 * Measures app start-up and reports it at most once per process as an "appEntered" event.
 * markAppStart should run first, since it sets the baseline; otherwise the baseline is 0 and times
 * count from device boot. markFirstActivity records the time to the first activity that is not a
 * splash screen. onActivityResumed with isFirstActivity true sends both times and sets reported,
 * so later calls do nothing.
 */
package com.mx.welvilor.analytics;

import android.app.Activity;
import android.os.SystemClock;

import app.log.AppLogger;

public class AppStartTracker {

    private static boolean reported = false;

    private static long processStartTime = 0;
    private static long firstActivityTime = 0;

    public static void markAppStart() {
        processStartTime = SystemClock.elapsedRealtime();
    }

    public static void markFirstActivity(Activity activity) {
        if (!reported && firstActivityTime <= 0) {
            String className = activity.getClass().getName();
            // Any activity whose class name contains "SplashActivity" is skipped, so the first
            // activity after the splash is the one measured.
            if (className.contains("SplashActivity")) {
                return;
            }
            firstActivityTime = SystemClock.elapsedRealtime() - processStartTime;
        }
    }

    public static void onActivityResumed(Activity activity, boolean isFirstActivity) {
        if (!reported && isFirstActivity) {
            reported = true;
            long startTime = SystemClock.elapsedRealtime() - processStartTime;
            // If markFirstActivity never recorded a time, resumeTime is sent as 0.
            sendStartEvent(startTime, firstActivityTime);
        }
    }


    private static void sendStartEvent(long startTime, long appActiveTime) {
        AppLogger.logInfo("AppStart %d, %d", startTime, appActiveTime);
        AnalyticsEvent event = AnalyticsEvent.create("appEntered");
        event.withParam("launchTime", startTime);
        event.withParam("resumeTime", appActiveTime);
        event.send();
    }
}
