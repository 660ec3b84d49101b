/*
 * Image view for an upload thumbnail: after the image draws, a mask color covers the part below
 * the progress line, and a 1dp white border frames the view. setProgress stores the fraction and
 * redraws. The size used for the clip, mask and border comes from onMeasure.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mx.welvilor.utils.ScreenUtils2;

/**
 * ImageView with a rounded border and a mask below the current upload progress.
 */
public class UploadImageView extends AppCompatImageView {
    private Paint maskPaint;
    private Paint borderPaint;

    /**
     * Share of the height, from the top, that stays uncovered; nothing clamps it to 0..1.
     */
    private float progress;

    private int viewWidth;
    private int viewHeight;
    private Path clipPath;

    public UploadImageView(Context context) {
        super(context);
        initPaints();
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progress = 0f;
        viewWidth = 0;
        viewHeight = 0;
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99141318"));
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(ScreenUtils2.dpToPx(1f));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#ffffff"));
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float roundRadius = ScreenUtils2.dpToPx(4f);
        // The float overloads of addRoundRect and drawRoundRect need API 21, so only there are the
        // image and mask clipped to 4dp rounded corners; older versions keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipPath.addRoundRect(0, 0, viewWidth, viewHeight,
                    roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        // The mask starts at progress times the height: progress 0.25 on a 200 px view leaves the
        // top 50 px clear and masks 50 to 200, progress 1 masks nothing and progress 0 masks
        // everything.
        canvas.drawRect(0f, progress * viewHeight, viewWidth, viewHeight, maskPaint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawn after the mask so the border stays on top of it.
            canvas.drawRoundRect(1, 1, viewWidth, viewHeight, roundRadius, roundRadius, borderPaint);
        } else {
            canvas.drawRect(0, 0, viewWidth, viewHeight, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
