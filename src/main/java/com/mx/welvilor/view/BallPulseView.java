/*
 * Draws three white balls side by side whose radii follow one shared phase. startAnim drives the
 * phase from 0 to 1 every 750 ms without end and redraws on each frame. stopAnim cancels the
 * animator and resets the phase to 0, and detaching from the window calls it too.
 */
package com.mx.welvilor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator of three balls that grow and shrink in turn while the animation runs.
 */
public class BallPulseView extends View {
    private static final long CYCLE_MS = 750;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Position in the current cycle, 0 to 1; onDraw derives every ball's size from it.
     */
    private float phase;

    public BallPulseView(Context context) {
        this(context, null);
    }

    public BallPulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void startAnim() {
        // The running animator is kept, so a second call does not start a second one.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = getWidth() / 3f;
        // Each ball gets a third of the width; its largest radius is 80% of half the smaller of
        // that third and the height.
        float maxRadius = Math.min(spacing, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            // Each ball runs a third of a cycle behind the one before it.
            float ballPhase = (phase + i / 3f) % 1f;
            // The scale follows |1 - 2p|: 1 at p=0 and p=1, down to 0.3 at p=0.5, so a ball
            // shrinks to 30% and grows back; e.g. p=0.25 gives 0.3 + 0.7 * 0.5 = 0.65.
            float scale = 0.3f + 0.7f * Math.abs(1f - 2f * ballPhase);
            canvas.drawCircle(spacing * i + spacing / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
