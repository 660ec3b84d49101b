/*
 * Classifies a touch sequence on a view as a long press, a horizontal swipe, a single tap or a
 * double tap, and calls the matching hook. All hooks are empty by default. ACTION_DOWN saves the
 * position and time, and ACTION_UP compares against them. A long press fires from a runnable
 * delayed by 1000 ms, which a large move, a cancel or an early release removes.
 */
package com.mx.welvilor.listener;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {

    private long lastTapTime;
    private long pressTime;
    private float downX;
    private float downY;
    private Runnable singleTapRunnable = this::onSingleTap;
    /**
     * Reads downX and downY when it runs, so it reports where the second tap's finger went down.
     */
    private Runnable doubleTapRunnable = () -> onDoubleTap(downX, downY);
    private Runnable longPressRunnable = this::onLongPress;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressTime = SystemClock.elapsedRealtime();
                // Fires after 1000 ms unless an earlier release, a cancel or a move of more than
                // 50 px removes it.
                v.postDelayed(longPressRunnable, 1000);
                break;
            case MotionEvent.ACTION_UP:
                // A release 1000 ms or more after the press does nothing, since the long press has
                // already been posted; such a release counts as neither a swipe nor a tap.
                if (SystemClock.elapsedRealtime() - pressTime < 1000) {
                    v.removeCallbacks(longPressRunnable);
                    float offsetY = event.getY() - downY;
                    // A swipe needs vertical drift under 100 px and horizontal travel over 120 px.
                    // For example, dx -150 and dy 40 call onSwipeLeft and skip tap handling.
                    if (Math.abs(offsetY) < 100) {
                        float offsetX = event.getX() - downX;
                        if (offsetX < -120) {
                            onSwipeLeft();
                            return true;
                        }
                        if (offsetX > 120) {
                            onSwipeRight();
                            return true;
                        }
                    }
                    // A tap needs both offsets under 50 px, so a release 80 px to the side with
                    // little vertical drift is neither a swipe nor a tap.
                    if (Math.abs(event.getY() - downY) < 50 && Math.abs(event.getX() - downX) < 50) {
                        final long now = SystemClock.elapsedRealtime();
                        final long timeInterval = now - lastTapTime;
                        // A second tap within 300 ms cancels the pending single tap and posts the
                        // double tap. Resetting lastTapTime to 0 keeps a third tap from pairing
                        // again.
                        if (lastTapTime > 0 && timeInterval >= 0 && now - lastTapTime < 300) {
                            lastTapTime = 0;
                            v.removeCallbacks(singleTapRunnable);
                            v.post(doubleTapRunnable);
                        } else {
                            lastTapTime = SystemClock.elapsedRealtime();
                            v.postDelayed(singleTapRunnable, 300);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement beyond 50 px on either axis cancels the long press but leaves swipe and
                // tap checks to the release.
                if (Math.abs(event.getX() - downX) > 50 || Math.abs(event.getY() - downY) > 50) {
                    v.removeCallbacks(longPressRunnable);
                }
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the view receiving the rest
        // of the gesture.
        return true;
    }

    public void onSingleTap() {

    }

    public void onDoubleTap(float x, float y) {

    }

    public void onLongPress() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeRight() {

    }
}
