/*
 * Resumes Glide image requests for a RecyclerView shortly after a fling starts, waiting longer the
 * faster the fling is. Each fling cancels any pending resume and schedules a new one on the main
 * thread, and detaching the view cancels it.
 */
package com.mx.welvilor.list;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class GlideFlingListener extends RecyclerView.OnFlingListener implements View.OnAttachStateChangeListener {

    private int flingThreshold;

    private RecyclerView recyclerView;
    private Handler handler;

    public GlideFlingListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnAttachStateChangeListener(this);
        handler = new Handler(Looper.getMainLooper());
        // Threshold of 700dp converted to pixels for this screen, for example 2100 at a density of
        // 3.
        flingThreshold = UIUtil.dip2px(recyclerView.getContext(), 700.0);
    }

    /**
     * Uses the faster of the two axes. With a threshold of 2100, a speed of 2500 gives 40 ms, 1500
     * gives 20 ms and 900 gives 0 ms.
     */
    private int computeFlingDelay(int vx, int vy) {
        int speed = Math.max(Math.abs(vx), Math.abs(vy));
        if (speed > flingThreshold) {
            return 40;
        } else if (speed > (flingThreshold / 2)) {
            return 20;
        } else {
            return 0;
        }
    }

    @Override
    public boolean onFling(int vx, int vy) {
        handler.removeCallbacks(resumeTask);
        handler.postDelayed(resumeTask, computeFlingDelay(vx, vy));
        // Returning false leaves the fling itself to RecyclerView's default handling.
        return false;
    }

    private Runnable resumeTask = () -> Glide.with(recyclerView).resumeRequests();

    @Override
    public void onViewAttachedToWindow(View v) {}

    @Override
    public void onViewDetachedFromWindow(View v) {
        handler.removeCallbacks(resumeTask);
    }
}
