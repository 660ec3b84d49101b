/*
 * Returns a stable first-start timestamp in milliseconds. It checks, in order, a static cache, the
 * "adPrefs" preferences, and the package's first install time, falling back to the current time if
 * package info cannot be read. A newly found value is saved so later processes read the same
 * number.
 */
package com.mx.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class FirstStartTimeHelper {
    /**
     * -1 marks the cache as not yet loaded.
     */
    private static long cachedFirstStartTime = -1L;

    private static long loadFirstStartTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("adPrefs", Context.MODE_PRIVATE);
        if (pref.contains("firstStartTime")) {
            return pref.getLong("firstStartTime", 0);
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Without package info, the current time is stored, and later reads keep that moment.
        long firstStartTime = info != null ? info.firstInstallTime : System.currentTimeMillis();
        pref.edit().putLong("firstStartTime", firstStartTime).apply();
        return firstStartTime;
    }

    public static long getFirstStartTime(Context context) {
        if (cachedFirstStartTime == -1L) {
            cachedFirstStartTime = loadFirstStartTime(context);
        }
        return cachedFirstStartTime;
    }
}
