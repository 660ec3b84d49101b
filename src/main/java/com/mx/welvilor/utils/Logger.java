/*
 * Wraps android.util.Log with a process-wide switch: info, warn and debug print only while it is
 * on, whereas both error methods and infoCrash ignore it. The switch starts from DeviceParams'
 * app-log setting when the class loads and can be changed later with setEnabled.
 */
package com.mx.welvilor.utils;

import android.util.Log;

import com.mx.welvilor.api.DeviceParams;

@SuppressWarnings("unused")
public class Logger {
    /**
     * volatile so a change made through setEnabled on one thread is seen by logging calls on other
     * threads.
     */
    private static volatile boolean enabled = DeviceParams.getInstance().isAppLogEnabled();
    /**
     * Turns the optional info, warn and debug output on or off.
     */
    public static void setEnabled(boolean debug) {
        enabled = debug;
    }

    /**
     * Null or empty messages are dropped; the three-argument error below has no such check.
     */
    public static void error(String tag, String msg) {
        if (msg != null && msg.length() > 0)
            Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled && msg != null && msg.length() > 0)
            Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled && msg != null && msg.length() > 0)
            Log.w(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled && msg != null && msg.length() > 0)
            Log.d(tag, msg);
    }

    /**
     * Info kept for crash reports: logged whether or not logging is enabled.
     */
    public static void infoCrash(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void warn(String tag, String msg,Throwable tr) {
        if (enabled)
            Log.w(tag, msg, tr);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled)
            Log.d(tag, msg, tr);
    }
}
