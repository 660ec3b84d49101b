/*
 * Static helpers that read screen size, the app's version code, whether a package is installed,
 * and the locale from a Context.
 */
package com.torvitec.monetize.v2.loader;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device facts the ad requests and layouts read.
 */
public final class AdDeviceUtils {

    /**
     * Pixels from the resources' current display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The app's version code, or 1 when it can't be read.
     */
    public static int getAppVersion(Context context) {
        try {
            // Looks up this app's own package, so the not-found fallback below is a guard.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty package name returns false without querying the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Only the lookup's success matters; the PackageInfo itself is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getLocale(Context context) {
        // Locale.toString form, for example "en_US".
        return context.getResources().getConfiguration().locale.toString();
    }
}
