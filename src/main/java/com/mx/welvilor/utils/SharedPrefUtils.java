/*
 * Typed get and put helpers over one SharedPreferences instance, which getPreferences caches on
 * first use. Most methods catch any exception and log it through Logger. A getter then returns its
 * default, and a setter does nothing. putStringIfNotEmpty and putBooleanIfKeyNotEmpty have no
 * catch and check the key, and for strings the value, before writing.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * Every method works on a single file, "shared_prefs". Setters other than putStringSetSync use
 * apply(), which returns before the disk write finishes.
 */
public class SharedPrefUtils {
    /**
     * Static, so every call shares it for as long as the class stays loaded; it is null until
     * getPreferences first runs.
     */
    private static SharedPreferences sharedPreferences = null;

    /**
     * A key stored with another type makes the read throw ClassCastException, which lands in the
     * catch and returns defValue; each typed getter below works the same way.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        try {
            return getPreferences(context).getBoolean(key, defValue);
        } catch (Exception e) {
            Logger.error("SharedPref", "getBoolean error, return defValue");
            return defValue;
        }
    }

    public static void putInt(Context context, String key, int value) {
        try {
            getPreferences(context).edit().putInt(key, value).apply();
        } catch (Exception e) {
            Logger.error("SharedPref", "setInt error");
        }

    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            getPreferences(context).edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            Logger.error("SharedPref", "setBoolean error");
        }

    }

    public static int getInt(Context context, String key, int defValue) {
        try {
            return getPreferences(context).getInt(key, defValue);
        } catch (Exception e) {
            Logger.error("SharedPref", "getInt error, return defValue");
            return defValue;
        }
    }

    public static void putLong(Context context, String key, long value) {
        try {
            getPreferences(context).edit().putLong(key, value).apply();
        } catch (Exception e) {
            Logger.error("SharedPref", "setLong error");
        }

    }

    /**
     * A null value removes the key, since SharedPreferences.Editor treats putString with null that
     * way.
     */
    public static void putString(Context context, String key, String value) {
        try {
            getPreferences(context).edit().putString(key, value).apply();
        } catch (Exception e) {
            Logger.error("SharedPref", "setString error");
        }

    }

    public static long getLong(Context context, String key, long defValue) {
        try {
            return getPreferences(context).getLong(key, defValue);
        } catch (Exception e) {
            Logger.error("SharedPref", "getLong error, return defValue");
            return defValue;
        }
    }

    /**
     * commit() blocks until the write reaches disk. Empty keys and null sets are ignored. Unlike
     * the other setters, exceptions reach the caller.
     */
    public static void putStringSetSync(Context context, String key, Set<String> values) {
        if (!TextUtils.isEmpty(key) && values != null) {
            getPreferences(context).edit().putStringSet(key, values).commit();
        }
    }

    /**
     * Unlike putStringSetSync, an empty key or a null set goes straight to the editor, and the
     * write is queued with apply().
     */
    public static void putStringSetAsync(Context context, String key, Set<String> values) {
        try {
            getPreferences(context).edit().putStringSet(key, values).apply();
        } catch (Exception e) {
            Logger.error("SharedPref", "setStringSet error");
        }

    }

    /**
     * Returns null, not an empty string, when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Removing a key that is not stored changes nothing.
     */
    public static void remove(Context context, String key) {
        try {
            getPreferences(context).edit().remove(key).apply();
        } catch (Exception e) {
            Logger.error("SharedPref", "remove error");
        }

    }

    public static String getString(Context context, String key, String defValue) {
        try {
            return getPreferences(context).getString(key, defValue);
        } catch (Exception e) {
            Logger.error("SharedPref", "getString error, return defValue");
            return defValue;
        }
    }

    /**
     * Writes only when both key and value are non-empty, and reports whether it did. True means
     * the write was queued, not that it reached disk.
     */
    public static boolean putStringIfNotEmpty(Context context, String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            getPreferences(context).edit().putString(key, value).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the key is absent, the caller gets back the same defValues object it passed in.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defValues) {
        try {
            return getPreferences(context).getStringSet(key, defValues);
        } catch (Exception e) {
            Logger.error("SharedPref", "getStringSet error, return defValues");
            return defValues;
        }
    }

    /**
     * An empty key is skipped silently, with no return value to report it.
     */
    public static void putBooleanIfKeyNotEmpty(Context context, String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            getPreferences(context).edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Cached in a static field on the first call, so later context arguments are ignored. The
     * check is not synchronized.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }
}
