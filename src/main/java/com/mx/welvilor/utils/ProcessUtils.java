/*
 * Works out the name of the process this code runs in and caches it in a static field. It tries
 * Application.getProcessName first, then the activity manager's running processes matched by pid,
 * and then the first entry of /proc/self/cmdline. isMainProcess compares that name with the
 * package name.
 */
package com.mx.welvilor.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.mx.welvilor.BaseApp;

import java.io.FileInputStream;

public class ProcessUtils {

    /**
     * Cached result, returned as is once non-empty; a null or empty result is not kept, so the
     * next call runs the lookups again.
     */
    private static String processName;

    /**
     * The main process carries the package name; other processes add ":name" to it.
     */
    public static boolean isMainProcess() {
        return TextUtils.equals(getCurrentProcessName(), BaseApp.getApp().getPackageName());
    }

    public static String getCurrentProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // Application.getProcessName exists only from API 28 (P); older versions go straight to
        // the fallbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            ActivityManager am = (ActivityManager) BaseApp.getApp().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    // Each running process of the app is compared by pid with this one.
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(processName)) {
            processName = readCmdline();
        }
        return processName;
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            int end = 0;
            // cmdline separates arguments with NUL bytes, so the name is the bytes before the
            // first 0, e.g. "app:remote\0..." gives end 10. If read returns -1 the loop doesn't
            // run and the result is empty; names over 256 bytes are cut.
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end).trim();
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
