/*
 * Turns plain clicks into single or double taps: the single-tap hook is posted with a 300 ms delay
 * and cancelled if a second click comes first.
 */
package com.mx.welvilor.listener;

import android.os.SystemClock;
import android.view.View;

public class DoubleTapClickListener implements View.OnClickListener {

    private long lastTapTime;
    private Runnable singleTapRunnable = this::onSingleTap;
    private Runnable doubleTapRunnable = this::onDoubleTap;

    @Override
    public void onClick(View v) {
        final long now = SystemClock.elapsedRealtime();
        final long timeInterval = now - lastTapTime;
        // lastTapTime is reset to 0 after a double tap, so a third quick click starts a new pair
        // instead of forming another double tap.
        if (lastTapTime > 0 && timeInterval >= 0 && now - lastTapTime < 300) {
            lastTapTime = 0;
            v.removeCallbacks(singleTapRunnable);
            v.post(doubleTapRunnable);
        } else {
            lastTapTime = SystemClock.elapsedRealtime();
            v.postDelayed(singleTapRunnable, 300);
        }
    }

    public void onSingleTap() {
        throw null;
    }

    public void onDoubleTap() {
        throw null;
    }
}
