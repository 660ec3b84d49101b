/*
 * Reads screen, density and system-bar measurements and keeps each one in a static field after its
 * first positive result. Later calls skip the lookup, whatever context they pass. The real-size
 * getters query the default display and fall back to the app-visible metrics when no display or
 * API is available. getPhysicalSize builds on the real size, and getScreenInfo calls every getter
 * to produce one summary string. Values are never refreshed, so a size read before a rotation or
 * configuration change is still returned afterwards.
 */
package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigDecimal;

public class ScreenUtils3 {
    /**
     * These are caches where 0 means not known, so a lookup that yields 0 is retried on the next
     * call. Writes are not synchronized, so concurrent first calls may each compute and store a
     * value.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int realWidth;
    private static int realHeight;
    private static int statusBarHeight;
    private static int actionBarHeight;
    private static int navigationBarHeight;
    private static float density;
    private static int densityDpi;
    private static float scaledDensity;
    private static double physicalSize;

    /**
     * Resolves the theme's actionBarSize attribute and converts that dimension to pixels. The
     * theme of the first context that resolves it decides the cached value for all later callers.
     */
    public static int getActionBarHeight(Context context) {
        if (actionBarHeight > 0) {
            return actionBarHeight;
        }
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getDisplayMetrics(context));
        }
        return actionBarHeight;
    }

    public static float getDensity(Context context) {
        if (density > 0) {
            return density;
        }
        density = getDisplayMetrics(context).density;
        return density;
    }

    /**
     * An Activity supplies its own window manager, while other contexts use the system service.
     * Returns null if neither is available, and the real-size getters then fall back.
     */
    public static Display getDefaultDisplay(Context context) {
        WindowManager wm = context instanceof Activity ?
                ((Activity)context).getWindowManager() :
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm != null ? wm.getDefaultDisplay() : null;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDensityDpi(Context context) {
        if (densityDpi > 0) {
            return densityDpi;
        }
        densityDpi = getDisplayMetrics(context).densityDpi;
        return densityDpi;
    }

    /**
     * Reads the framework's navigation_bar_height dimension by name. It does not check whether a
     * navigation bar is actually shown.
     */
    public static int getNavigationBarHeight(Context context) {
        if (navigationBarHeight > 0) {
            return navigationBarHeight;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * Computes the diagonal in inches from real pixels divided by per-axis dpi, rounded half-up to
     * two decimals. Example: 1080x2400 at 400 dpi on both axes gives 2.7 and 6.0 inches, and
     * sqrt(7.29 + 36) = 6.5795, which is stored as 6.58.
     */
    public static double getPhysicalSize(Context context) {
        if (physicalSize > 0) {
            return physicalSize;
        }
        int width = getRealWidth(context);
        int height = getRealHeight(context);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double x = Math.pow(width/ displayMetrics.xdpi,2);
        double y = Math.pow(height / displayMetrics.ydpi,2);
        physicalSize = new BigDecimal(Math.sqrt(x+y)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return physicalSize;
    }

    public static float getScaledDensity(Context context) {
        if (scaledDensity > 0) {
            return scaledDensity;
        }
        scaledDensity = getDisplayMetrics(context).scaledDensity;
        return scaledDensity;
    }

    /**
     * get the height of the screen
     */
    public static int getScreenHeight(Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        }
        // heightPixels from resources is the app-visible area and may leave out system bars,
        // unlike getRealHeight.
        screenHeight = getDisplayMetrics(context).heightPixels;
        return screenHeight;
    }

    public static String getScreenInfo(Context context) {
        return String.format("Screen Size:%sx%s, Real Size:%sx%s, StatusBar Height:%s, " +
                "ActionBar Height:%s, NavigationBar Height:%s, Dpi:%s, Density:%s, " +
                "Physics Size:%s", getScreenWidth(context), getScreenHeight(context),
                getRealWidth(context), getRealHeight(context),
                getStatusBarHeight(context), getActionBarHeight(context),
                getNavigationBarHeight(context), getDensityDpi(context), getDensity(context),
                getPhysicalSize(context));
    }

    /**
     * get the real height
     */
    public static int getRealHeight(Context context) {
        if (realHeight > 0) {
            return realHeight;
        }
        Display display = getDefaultDisplay(context);
        if (display == null) {
            realHeight = getScreenHeight(context);
            return realHeight;
        }
        // From API 17, getRealMetrics reports the full panel including system bars. Older versions
        // call the hidden getRawHeight through reflection and fall back to the visible height if
        // that fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            realHeight = displayMetrics.heightPixels;
        } else {
            try {
                realHeight = ((Integer)Display.class.getMethod("getRawHeight")
                        .invoke(display)).intValue();
            } catch (Exception ex) {
                realHeight = getScreenHeight(context);
            }
        }
        return realHeight;
    }

    /**
     * get the real width
     */
    public static int getRealWidth(Context context) {
        if (realWidth > 0) {
            return realWidth;
        }
        Display display = getDefaultDisplay(context);
        if (display == null) {
            realWidth = getScreenWidth(context);
            return realWidth;
        }
        // Takes the same path as getRealHeight but for the width: full metrics from API 17,
        // reflection on getRawWidth below that, and the visible width on failure or when there is
        // no display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            realWidth = displayMetrics.widthPixels;
        } else {
            try {
                realWidth = ((Integer)Display.class.getMethod("getRawWidth")
                        .invoke(display)).intValue();
            } catch (Exception ex) {
                realWidth = getScreenWidth(context);
            }
        }
        return realWidth;
    }

    /**
     * get the width of the screen
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        screenWidth = getDisplayMetrics(context).widthPixels;
        return screenWidth;
    }
    /**
     * get the status bar's height
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        // Reads the framework's status_bar_height dimension by name. If the resource is absent the
        // result stays 0 and is looked up again on the next call.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
