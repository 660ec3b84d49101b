/*
 * Keeps a numeric session id in shared preferences. It starts at 1 and goes up by one when the app
 * returns to the foreground more than 30 minutes after it last went to the background.
 * onAppForeground and onAppBackground share the "track_is_activity" flag and the
 * "track_last_activity" timestamp. getSessionId only reads "track_sid", which CommonParamsProvider
 * attaches to every event.
 */
package com.mx.welvilor.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.utils.SharedPrefUtils;

import java.util.List;

public class SessionTracker {

    private static boolean sForegroundSeenInProcess;

    /**
     * Returns 1 until onAppForeground has stored an id.
     */
    public static long getSessionId() {
        long sid = SharedPrefUtils.getLong(BaseApp.getAppContext(), "track_sid", -1);
        if (sid < 0) {
            sid = 1;
        }
        return sid;
    }

    public static void onAppForeground() {
        SharedPreferences preferences = SharedPrefUtils.getPreferences(BaseApp.getAppContext());
        // Repeated foreground calls within one visit leave the session alone. Only onAppBackground
        // clears this flag; a flag left by an app run that ended without going to the background is ignored.
        if (preferences.getBoolean("track_is_activity", false) && sForegroundSeenInProcess) {
            return;
        }
        sForegroundSeenInProcess = true;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("track_is_activity", true);
        // On the very first foreground, the id is set to 1 and the function returns without
        // checking the time.
        long sid = preferences.getLong("track_sid", -1);
        if (sid < 0) {
            editor.putLong("track_sid", 1);
            editor.apply();
            return;
        }
        // Example: going to the background at time T and returning at T plus 31 minutes gives
        // 1860000 ms, which is more than 1800000, so an id of 3 becomes 4. Returning at T plus 29
        // minutes keeps 3. If no background time was ever stored, lastTime is 0 and the id goes
        // up.
        long lastTime = preferences.getLong("track_last_activity", 0);

        if ((System.currentTimeMillis() - lastTime) > 30 * 60 * 1000) {// more than 30 minutes in the background: start a new session
            editor.putLong("track_sid", sid + 1);
        }
        editor.apply();
    }


    /**
     * Strips a ":suffix" from each process name so a process such as "pkg:remote" matches the
     * package. Any exception, or an empty process list, gives false.
     */
    private static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                String processName = processInfo.processName;
                int pos = processName.indexOf(":");
                if (pos > 0) {
                    processName = processName.substring(0, pos);
                }
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        TextUtils.equals(processName, packageName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    public static void onAppBackground(Context context) {
        // Ignored while any process of this package is still in the foreground, so the session
        // stays marked active.
        if (isAppInForeground(context.getApplicationContext())) {
            return;
        }
        SharedPreferences.Editor editor = SharedPrefUtils.getPreferences(BaseApp.getAppContext()).edit();
        editor.putBoolean("track_is_activity", false);
        editor.putLong("track_last_activity", System.currentTimeMillis()).apply();
    }
}
