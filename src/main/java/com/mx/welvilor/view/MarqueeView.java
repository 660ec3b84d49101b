package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One line of text that scrolls from right to left while scrolling is on, starting again from the
 * right edge after it has left on the left. Text that fits is scrolled too.
 */
public class MarqueeView extends View {
    private static final float SPEED_DP_PER_FRAME = 0.5f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String content = "";
    private float offsetX;
    private boolean scrolling;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        offsetX = 0;
        invalidate();
    }

    public void startScroll() {
        scrolling = true;
        postInvalidateOnAnimation();
    }

    public void stopScroll() {
        scrolling = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(content, getPaddingLeft() - offsetX, baseline, paint);
        if (!scrolling || content.isEmpty()) {
            return;
        }
        offsetX += SPEED_DP_PER_FRAME * getResources().getDisplayMetrics().density;
        if (offsetX > paint.measureText(content)) {
            // Gone on the left: come back in from the right edge.
            offsetX = -getWidth();
        }
        postInvalidateOnAnimation();
    }
}
