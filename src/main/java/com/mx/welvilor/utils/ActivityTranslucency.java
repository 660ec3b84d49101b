/*
 * Switches an Activity's window between opaque and translucent at runtime by calling Activity's
 * hidden convertFromTranslucent and convertToTranslucent methods through reflection. Neither
 * method needs the other to have run first. Each catches every Throwable and only logs an error
 * under TAG, so where the hidden members are absent or refused, the activity is left as it was and
 * the caller sees no exception.
 */
package com.mx.welvilor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityTranslucency {
    private final static String TAG = "l2";

    @SuppressLint("PrivateApi")
    public static void makeActivityOpaque(final Activity activity) {
        try {
            // getDeclaredMethod looks only at Activity itself, so the lookup is the same whatever
            // subclass is passed in; setAccessible lets the call through regardless of the
            // member's access level.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable throwable) {
            Logger.error(TAG,"convertActivityFromTranslucent error");
        }
    }

    @SuppressLint("PrivateApi")
    public static void makeActivityTranslucent(final Activity activity) {
        try {
            // Finds the nested TranslucentConversionListener type by simple name; if none matches,
            // the variable stays null, building the proxy throws, and the catch below logs it.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().equals("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                    break;
                }
            }
            // The proxy answers every listener callback with null and does nothing else; it only
            // fills the listener parameter of convertToTranslucent.
            Object translucentConversionListenerObject = Proxy.newProxyInstance(Activity.class.getClassLoader(), new Class[]{translucentConversionListenerClazz}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return null;
                }
            });
            // From API 21 the two-argument overload is used, handed the activity's current
            // ActivityOptions read through getActivityOptions; earlier levels use the one-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method getActivityOptionsMethod = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptionsMethod.setAccessible(true);
                Object options = getActivityOptionsMethod.invoke(activity);
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
                method.setAccessible(true);
                method.invoke(activity, translucentConversionListenerObject, options);
            } else {
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
                method.setAccessible(true);
                method.invoke(activity, translucentConversionListenerObject);
            }
        } catch (Throwable throwable) {
            Logger.error(TAG,"convertActivityToTranslucent error");
        }
    }
}
