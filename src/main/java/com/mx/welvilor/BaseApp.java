/*
 * Base Application that keeps static references to itself and its context and provides helpers for
 * running code on the main thread. The instance is set in attachBaseContext but the context only
 * in onCreate, so getAppContext() and getContext() return null before onCreate. onCreate runs the
 * hidden API exemption and the device risk flag check in every process, and AWS setup only in the
 * main process.
 */
package com.mx.welvilor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.mx.welvilor.aws.AwsHelper;
import com.mx.welvilor.utils.DeviceRisk;
import com.mx.welvilor.utils.HiddenApiBypass;
import com.mx.welvilor.utils.ProcessUtils;

public class BaseApp extends Application {
    private static BaseApp instance;
    /**
     * Bound to the main looper when the class loads, so posts reach the main thread from any
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;

    public static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs inline and has finished when runOnMain returns; on
        // any other thread it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 获取Application对象
     */
    public static BaseApp getApp() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        HiddenApiBypass.ensureHiddenApiExempt();
        DeviceRisk.getRiskFlags(this);
        if (ProcessUtils.isMainProcess()) {
            AwsHelper.init(getApplicationContext());
        }
    }

    public static void runOnMainDelayed(Runnable runnable, long delay) {
        // Always posts, even on the main thread, so the runnable never runs inline.
        mainHandler.postDelayed(runnable, delay);
    }
}
