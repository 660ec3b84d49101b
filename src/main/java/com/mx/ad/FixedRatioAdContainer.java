/*
 * Frame container for ad content whose height follows its width, except when it wraps a MediaView.
 */
package com.mx.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.MediaView;

/**
 * Sizes itself to its width times aspectRatio and gives its first child that exact height. A first
 * child of type MediaView is left to FrameLayout's normal measuring.
 */
public class FixedRatioAdContainer extends FrameLayout {

    /**
     * Never changed in the code shown, so the container stays square: width 320 gives height 320.
     */
    private float aspectRatio = 1.0f;

    public FixedRatioAdContainer(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0 && getChildAt(0) instanceof MediaView) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the size of the width spec is used and its mode is ignored; the height spec is
            // dropped entirely.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * aspectRatio);
            int newSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            setMeasuredDimension(width, height);
            if (getChildCount() > 0) {
                // The child keeps the parent's width spec but gets an exact height; children after
                // the first are not measured here.
                getChildAt(0).measure(widthMeasureSpec, newSpec);
            }
        }
    }

    public FixedRatioAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedRatioAdContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
