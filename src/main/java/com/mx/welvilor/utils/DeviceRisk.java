/*
 * Computes a bitmask of device signals (root traces, a files directory whose first dotted path
 * segment differs from the package name, and an emulator) and caches it for the process.
 * getRiskFlags runs each check once under a class lock and ORs in one bit per positive check. The
 * checks are also public, and calling one directly runs it again every time. The emulator and
 * virtual-app checks log any exception and report false.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;

public class DeviceRisk {
    private static final String TAG = "y1";

    /**
     * -1 means not computed yet. It is volatile so that the unlocked read at the top of
     * getRiskFlags sees the value written under the lock.
     */
    private static volatile int cachedFlags = -1;

    private static final int FLAG_ROOTED = 1;

    private static final int FLAG_VIRTUAL = 1 << 1;

    private static final int FLAG_EMULATOR = 1 << 2;

    private DeviceRisk() {

    }

    /**
     * Uses double-checked locking: the first caller computes the mask and later callers get the
     * cached mask, even when they pass a different context. Example: a rooted emulator yields 1 |
     * 4 = 5.
     */
    public static int getRiskFlags(Context context) {
        if (cachedFlags != -1) {
            return cachedFlags;
        }
        synchronized (DeviceRisk.class) {
            if (cachedFlags != -1) {
                return cachedFlags;
            }
            long start = SystemClock.elapsedRealtime();
            int flags = 0;
            if (isRooted()) {
                flags |= FLAG_ROOTED;
            }
            if (isVirtualApp(context)) {
                flags |= FLAG_VIRTUAL;
            }
            if (isEmulator(context)) {
                flags |= FLAG_EMULATOR;
            }
            cachedFlags = flags;
            Logger.debug(TAG, "consume time:" + (SystemClock.elapsedRealtime() - start));
            return cachedFlags;
        }
    }

    public static boolean isEmulator(Context context) {
        try {
            return EmulatorDetector.isEmulator(context);
        } catch (Exception e) {
            Logger.debug(TAG, "check emulator exception", e);
        }
        return false;
    }

    /**
     * check if the app installed in the internal directory or not.
     */
    public static boolean isVirtualApp(Context context) {
        try {
            String packageName = context.getPackageName();
            String filesDir = context.getFilesDir().getAbsolutePath();
            // For /data/user/0/com.example.app/files, the first dotted segment is com.example.app,
            // which equals the package, so the result is false. If the files dir sits under a
            // folder named for another package, that segment differs and the result is true. A
            // path with no dotted segment gives false.
            String[] items = filesDir.split("/");
            for (String item : items) {
                if (!item.contains(".")) {
                    continue;
                }
                return !item.equals(packageName);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "check virtual app exception", e);
        }
        return false;
    }

    /**
     * check if the device is rooted or not.
     */
    public static boolean isRooted() {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }

        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/su/bin/su" };
        for (String path : paths) {
            File s = new File(path);
            if (s.exists()) {
                return true;
            }
        }

        // Each lookup runs only when the previous one returned null. Any non-null result counts as
        // su being found.
        if (ShellUtils.exec2("which su") == null) {
            if (ShellUtils.exec2("/system/bin/which su") == null) {
                if (ShellUtils.exec2("/system/xbin/which su") == null) {
                    if (ShellUtils.exec2("busybox which su") == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }



}
