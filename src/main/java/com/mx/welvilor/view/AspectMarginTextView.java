/*
 * Pins a text view's top margin inside a FrameLayout to a size read from XML by rewriting its
 * layout params in every layout pass, unless the high-resolution check made at construction turns
 * this off.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.next.innovation.takatak.lite.R;
import com.mx.welvilor.utils.ScreenUtils2;

public class AspectMarginTextView extends AppCompatTextView {

    /**
     * Stays 0 with the one-argument constructor, so the top margin is then forced to 0.
     */
    private int marginTop;
    private boolean skipLayout;

    public AspectMarginTextView(Context context) {
        super(context);
    }

    public AspectMarginTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        skipLayout = ScreenUtils2.isHighResolutionDevice();
        if (attrs != null && !skipLayout) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.AspectMarginTextView, 0, 0);
            try {
                int dp = 0;
                // The fallback 0 is passed straight through as pixels, so a missing attribute
                // gives a zero margin.
                marginTop = typedArray.getDimensionPixelOffset(0, dp);
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!skipLayout) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Other parent types, including non-FrameLayout MarginLayoutParams, are left
            // untouched.
            if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) lp;
                if (mlp.topMargin != marginTop) {
                    mlp.topMargin = marginTop;
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
