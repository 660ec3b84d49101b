/*
 * Reports whether a click comes within 400 ms of the previous one, using one static timestamp
 * shared by all callers.
 */
package com.mx.welvilor.cash.bind;

import android.os.SystemClock;
import android.view.View;

public class ClickThrottler {

    private static long lastClickTime;

    private static ClickThrottler instance = new ClickThrottler();

    private static long intervalMillis = 400;

    private ClickThrottler() {

    }

    public static boolean isFastClick() {
        return instance.isTooSoon(null, intervalMillis);
    }

    /**
     * Every call stores the current time, rejected ones included. Taps 300 ms apart therefore keep
     * returning true. The first call compares against 0 and returns false unless the device booted
     * under 400 ms ago.
     */
    private boolean isTooSoon(View v, long intervalMillis) {
        long newTime = SystemClock.elapsedRealtime();
        long intervalTime = newTime - lastClickTime;
        lastClickTime = newTime;
        return intervalTime < intervalMillis;
    }
}
