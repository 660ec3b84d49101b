/*
 * Timer task that moves a WheelView by a set number of pixels with easing. Each run moves 10% of
 * the remaining distance, at least 1 px in the right direction, and posts 1000 to redraw. It stops
 * when 1 px or less remains, or in non-loop mode when a step reaches the first or last item.
 * Stopping cancels the scroll and posts 3000, which makes WheelMessageHandler call onItemSelected.
 */
package com.mx.welvilor.wheel.task;

import com.mx.welvilor.whellview.view.WheelView;

import java.util.TimerTask;

public final class ItemScrollTask extends TimerTask {
    private final WheelView wheelView;
    private int distance;
    private int remainingDistance;
    private int step;

    public ItemScrollTask(WheelView wheelView, int distance) {
        this.wheelView = wheelView;
        this.distance = distance;
        // Integer.MAX_VALUE marks "not started"; the first run loads the requested distance.
        this.remainingDistance = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        if (this.remainingDistance == Integer.MAX_VALUE) {
            this.remainingDistance = this.distance;
        }
        // Remaining 45 gives a step of 4, while 7 gives 0, which becomes 1 (or -1 for -7), so
        // small distances still finish.
        int i = (int) (this.remainingDistance * 0.1f);
        this.step = i;
        if (i == 0) {
            if (this.remainingDistance < 0) {
                this.step = -1;
            } else {
                this.step = 1;
            }
        }
        // This check comes before any move, so a remaining distance of exactly 1 px is never
        // applied.
        if (Math.abs(this.remainingDistance) <= 1) {
            this.wheelView.cancelScroll();
            this.wheelView.getHandler().sendEmptyMessage(3000);
            return;
        }
        this.wheelView.setTotalScrollY(this.wheelView.getTotalScrollY() + this.step);
        if (!this.wheelView.isLoop()) {
            // top and bottom scroll limits
            float itemHeight = this.wheelView.getItemHeight();
            float top = ((-this.wheelView.getInitPosition()) * itemHeight) + 0.0f;
            float bottom = (((this.wheelView.getItemsCount() - 1) - this.wheelView.getInitPosition()) * itemHeight) + 0.0f;
            // Reaching a limit exactly counts as out of range; the step is undone, so the view
            // stays at its last in-range position.
            if (this.wheelView.getTotalScrollY() <= top || this.wheelView.getTotalScrollY() >= bottom) {
                this.wheelView.setTotalScrollY(this.wheelView.getTotalScrollY() - this.step);
                this.wheelView.cancelScroll();
                this.wheelView.getHandler().sendEmptyMessage(3000);
                return;
            }
        }
        this.wheelView.getHandler().sendEmptyMessage(1000);
        // The remaining distance shrinks only after a step has been kept.
        this.remainingDistance -= this.step;
    }
}
