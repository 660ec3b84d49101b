/*
 * Timer task that plays a fling on a WheelView. Each run moves totalScrollY by velocity/100,
 * lowers the velocity by 20 toward zero, and posts 1000 so the handler redraws. When the velocity
 * is 20 or less in size, it cancels the scroll and posts 2000, which WheelMessageHandler turns
 * into smoothScroll(FLING). In non-loop mode the first and last items are limits: the step is
 * undone there and the velocity reverses to ±40.
 */
package com.mx.welvilor.wheel.task;

import com.mx.welvilor.whellview.view.WheelView;

import java.util.TimerTask;

public final class FlingTask extends TimerTask {
    private final float initialVelocity;
    private final WheelView wheelView;
    private float velocity;

    public FlingTask(WheelView wheelView, float initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;
        // Integer.MAX_VALUE marks "not started"; the first run replaces it with the capped initial
        // velocity.
        this.velocity = Integer.MAX_VALUE;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        if (this.velocity == Integer.MAX_VALUE) {
            // The speed is capped at 2000 in either direction, so -3500 becomes -2000.
            if (Math.abs(this.initialVelocity) > 2000.0f) {
                this.velocity = this.initialVelocity > 0.0f ? 2000.0f : -2000.0f;
            } else {
                this.velocity = this.initialVelocity;
            }
        }
        if (Math.abs(this.velocity) >= 0.0f && Math.abs(this.velocity) <= 20.0f) {
            this.wheelView.cancelScroll();
            this.wheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // A positive velocity lowers totalScrollY; for example, 2000 gives a 20 px step.
        int i = (int) (this.velocity / 100.0f);
        this.wheelView.setTotalScrollY(this.wheelView.getTotalScrollY() - i);
        if (!this.wheelView.isLoop()) {
            // top and bottom scroll limits
            float itemHeight = this.wheelView.getItemHeight();
            // For 10 items, initPosition 3 and itemHeight 50, top is -150 and bottom is 300.
            float top = ((-this.wheelView.getInitPosition()) * itemHeight) + 0.0f;
            float bottom = (((this.wheelView.getItemsCount() - 1) - this.wheelView.getInitPosition()) * itemHeight) + 0.0f;
            double totalScrollY = this.wheelView.getTotalScrollY();
            // Within a quarter item of an end, the limit becomes the position before this step, so
            // a step heading further out is undone by the clamp below.
            if (totalScrollY - (itemHeight * 0.25d) < top) {
                top = this.wheelView.getTotalScrollY() + i;
            } else {
                if (this.wheelView.getTotalScrollY() + (itemHeight * 0.25d) > bottom) {
                    bottom = this.wheelView.getTotalScrollY() + i;
                }
            }
            if (this.wheelView.getTotalScrollY() <= top) {
                // 40 drops to 20 at the decay step below, so the next run stops the fling after
                // one small bounce.
                this.velocity = 40.0f;
                this.wheelView.setTotalScrollY((int) top);
            } else if (this.wheelView.getTotalScrollY() >= bottom) {
                this.wheelView.setTotalScrollY((int) bottom);
                this.velocity = -40.0f;
            }
        }
        float f = this.velocity;
        // Decay toward zero; starting at 2000 the velocity reaches 20 after 99 runs, and the next
        // run ends the fling.
        this.velocity = f < 0.0f ? f + 20.0f : f - 20.0f;
        this.wheelView.getHandler().sendEmptyMessage(1000);
    }
}
