package com.mx.welvilor.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class HiddenApiBypass {
    private static final String TAG = "HiddenApiBypass";

    /**
     * From Android 9 on, exempts every hidden API of this process from the access checks
     * (signature prefix "L" matches all classes). The runtime's own method is reached through
     * Class.getDeclaredMethod called by reflection, so the lookup is made as the system. Any
     * failure leaves the checks in place.
     */
    public static void ensureHiddenApiExempt() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass,
                    "setHiddenApiExemptions", new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            Logger.debug(TAG, "hidden api exemption failed", e);
        }
    }
}
