/*
 * Guesses whether the app runs in an emulator. It tries four kinds of evidence in turn and returns
 * true on the first match: build constants, the ro.kernel.qemu system property, known qemu device
 * files, then the network operator name.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

public class EmulatorDetector {

    /**
     * The mere existence of any one of these paths counts as a match.
     */
    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"
    };

    /**
     * True when the build values, the qemu property, the qemu device files or the operator name
     * show an emulator.
     */
    public static boolean isEmulator(Context context) {
        // Any single match is enough, except that brand and device must both start with generic.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("vbox86p")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        // Trimmed before comparing, so surrounding whitespace does not hide a "1"; a null value
        // fails the check.
        if ("1".equals(trim(ShellUtils.getSystemProperty("ro.kernel.qemu")))) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the answer is false.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }
}
