/*
 * Forces this view's bottom margin to a size read from its XML attributes by rewriting its margin
 * layout params in every layout pass. At construction the low-resolution check decides whether the
 * margin is managed at all; on those devices the view keeps the margin its layout gave it.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.next.innovation.takatak.lite.R;
import com.mx.welvilor.utils.ScreenUtils2;

public class AspectMarginBarView extends View {

    /**
     * Pixel margin from the first styleable attribute; stays 0 with the one-argument constructor,
     * so that path forces a zero bottom margin.
     */
    private int barBottomMargin;
    private boolean skipLayout;

    public AspectMarginBarView(Context context) {
        super(context);
    }

    public AspectMarginBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        skipLayout = ScreenUtils2.isLowResolutionDevice();
        if (attrs != null && !skipLayout) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.AspectMarginBarView, 0, 0);
            try {
                int dp = 0;
                // Index 0 is the first attribute of the styleable; the fallback dpToPx(context, 0)
                // is (0 * densityDpi) + 0.5f, truncated to 0 px.
                barBottomMargin = typedArray.getDimensionPixelOffset(0, dpToPx(context, dp));
            } finally {
                typedArray.recycle();
            }
        }
    }

    private int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * metrics.densityDpi) + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!skipLayout) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // The parent has already placed this view by the time onLayout runs, so a changed
                // margin takes effect on the parent's next layout, not this one.
                if (mlp.bottomMargin != barBottomMargin) {
                    mlp.bottomMargin = barBottomMargin;
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
