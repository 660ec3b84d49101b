/*
 * Turns a fling gesture into WheelView.scrollBy using only the vertical velocity; the horizontal
 * velocity is ignored. Returning true marks the fling as consumed.
 */
package com.mx.welvilor.wheel.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mx.welvilor.whellview.view.WheelView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
    private final WheelView wheelView;

    public WheelFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.wheelView.scrollBy(velocityY);
        return true;
    }
}
