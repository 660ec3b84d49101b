package com.mx.welvilor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mx.welvilor.BaseApp;

import java.lang.ref.WeakReference;

/**
 * Keeps track of the activity on top (the last one resumed, or created while none
 * is resumed), held weakly so a finished activity is not kept alive.
 */
public class TopActivityTracker implements Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    public TopActivityTracker() {
        BaseApp.getApp().registerActivityLifecycleCallbacks(this);
    }

    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity.get() == activity) {
            topActivity.clear();
        }
    }
}
