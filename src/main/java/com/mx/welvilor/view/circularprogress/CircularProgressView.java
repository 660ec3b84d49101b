/*
 * Draws a round-capped 270° arc inside the largest square that fits in the padded area, turning
 * its start angle from 0 to 360 once per second. The animator runs only while the view is
 * indeterminate and attached. setIndeterminate starts it when the view is attached, and
 * onAttachedToWindow starts it later if the flag was set before. Clearing the flag or detaching
 * cancels it, and when not indeterminate onDraw draws nothing.
 */
package com.mx.welvilor.view.circularprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round progress spinner: while indeterminate, an arc turns around the centre as long as the view
 * is attached; otherwise nothing is drawn.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Set only by setIndeterminate; it survives a detach, so reattaching resumes the spin.
     */
    private boolean indeterminate;
    private ValueAnimator animator;
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 3 dp stroke in pixels, e.g. 6 px at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        // While detached only the flag is stored, since onAttachedToWindow starts the animation
        // then.
        if (indeterminate && isAttachedToWindow()) {
            startAnimation();
        } else if (!indeterminate) {
            stopAnimation();
        }
        invalidate();
    }

    private void startAnimation() {
        // Guards against two animators running when both setIndeterminate and onAttachedToWindow
        // call this.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indeterminate) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!indeterminate) {
            return;
        }
        // The stroke is centred on the path, so an inset of half its width keeps it inside the
        // square. E.g. a 100x60 view without padding and a 3 px stroke gives size 60, left 20, top
        // 0 and bounds (21.5, 1.5, 78.5, 58.5).
        float inset = paint.getStrokeWidth() / 2f;
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        float left = getPaddingLeft() + (w - size) / 2f;
        float top = getPaddingTop() + (h - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, startAngle, 270f, false, paint);
    }
}
