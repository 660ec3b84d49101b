/*
 * Timer task with the same eased movement as ItemScrollTask: each run moves 10% of the remaining
 * distance, at least 1 px, and posts 1000 to redraw. When it finishes, or hits a limit in non-loop
 * mode, it only cancels the scroll. It posts no 3000 message, so this task triggers no item
 * selection.
 */
package com.mx.welvilor.wheel.task;

import com.mx.welvilor.whellview.view.WheelView;

import java.util.TimerTask;

public class ScrollTask extends TimerTask {
    private final WheelView wheelView;
    private int initialDistance;
    private int remainingDistance;
    private int step;

    public ScrollTask(WheelView wheelView, int initialDistance) {
        this.wheelView = wheelView;
        this.initialDistance = initialDistance;
        // Integer.MAX_VALUE marks "not started"; the first run loads initialDistance.
        this.remainingDistance = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        if (this.remainingDistance == Integer.MAX_VALUE) {
            this.remainingDistance = this.initialDistance;
        }
        // Remaining 30 gives a step of 3, while 5 gives 0, which becomes 1 (or -1 for -5).
        int i = (int) (this.remainingDistance * 0.1f);
        this.step = i;
        if (i == 0) {
            if (this.remainingDistance < 0) {
                this.step = -1;
            } else {
                this.step = 1;
            }
        }
        if (Math.abs(this.remainingDistance) <= 1) {
            this.wheelView.cancelScroll();
            return;
        }
        this.wheelView.setTotalScrollY(this.wheelView.getTotalScrollY() + this.step);
        if (!this.wheelView.isLoop()) {
            // top and bottom scroll limits
            float itemHeight = this.wheelView.getItemHeight();
            float top = ((-this.wheelView.getInitPosition()) * itemHeight) + 0.0f;
            float bottom = (((this.wheelView.getItemsCount() - 1) - this.wheelView.getInitPosition()) * itemHeight) + 0.0f;
            // Reaching top or bottom exactly undoes the step and ends the scroll there.
            if (this.wheelView.getTotalScrollY() <= top || this.wheelView.getTotalScrollY() >= bottom) {
                this.wheelView.setTotalScrollY(this.wheelView.getTotalScrollY() - this.step);
                this.wheelView.cancelScroll();
                return;
            }
        }
        this.wheelView.getHandler().sendEmptyMessage(1000);
        this.remainingDistance -= this.step;
    }
}
