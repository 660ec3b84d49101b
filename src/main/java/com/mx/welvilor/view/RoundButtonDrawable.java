/*
 * Builds a GradientDrawable from the RoundButtonTextView style attributes. It uses a left-to-right
 * linear gradient when either gradient color is set, and a solid fill otherwise, with per-corner
 * or uniform radii and a stroke. Every attribute defaults to the transparent color or 0.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.next.innovation.takatak.lite.R;
public class RoundButtonDrawable extends GradientDrawable {
    static RoundButtonDrawable fromAttributes(Context context, AttributeSet attrs,
                                              int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButtonTextView, defStyleAttr, 0);
        final int backgroundColor = a.getColor(R.styleable.RoundButtonTextView_bgColor,
                ContextCompat.getColor(context, R.color.transparent));
        final int startColor = a.getColor(R.styleable.RoundButtonTextView_startColor,
                ContextCompat.getColor(context, R.color.transparent));
        final int endColor = a.getColor(R.styleable.RoundButtonTextView_endColor,
                ContextCompat.getColor(context, R.color.transparent));
        final int cornerRadius = a.getDimensionPixelSize(R.styleable.RoundButtonTextView_radius, 0);
        final int topLeftRadius = a.getDimensionPixelSize(R.styleable.RoundButtonTextView_topLeftRadius, 0);
        final int topRightRadius = a.getDimensionPixelSize(R.styleable.RoundButtonTextView_topRightRadius, 0);
        final int bottomLeftRadius = a.getDimensionPixelSize(R.styleable.RoundButtonTextView_bottomLeftRadius, 0);
        final int bottomRightRadius = a.getDimensionPixelSize(R.styleable.RoundButtonTextView_bottomRightRadius, 0);
        final int strokeColor = a.getColor(R.styleable.RoundButtonTextView_strokeColor,
                ContextCompat.getColor(context, R.color.transparent));
        final int strokeWidth = a.getDimensionPixelSize(R.styleable.RoundButtonTextView_strokeWidth, 0);
        // The TypedArray is recycled only after every value has been read; no attribute can be
        // read after this call.
        a.recycle();
        RoundButtonDrawable rbd = new RoundButtonDrawable();
        // A color equal to the transparent resource counts as unset, so a gradient whose two ends
        // are both that color falls back to the solid bgColor.
        if (startColor != ContextCompat.getColor(context, R.color.transparent) ||
                endColor != ContextCompat.getColor(context, R.color.transparent)) {
            rbd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            rbd.setOrientation(Orientation.LEFT_RIGHT);
            rbd.setColors(new int[] { startColor, endColor});
        } else {
            rbd.setColor(backgroundColor);
        }
        // Any positive corner attribute switches to per-corner radii and the uniform radius is
        // ignored. For example, topLeftRadius 8 alone gives {8,8,0,0,0,0,0,0}, which rounds only
        // one corner.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            // Order expected by setCornerRadii: top-left, top-right, bottom-right, bottom-left
            float[] radius = new float[] {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
            bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
            rbd.setCornerRadii(radius);
        } else {
            rbd.setCornerRadius(cornerRadius);
        }
        // The stroke is always set, using the default width and color when those attributes are
        // absent.
        rbd.setStroke(strokeWidth, strokeColor);
        return rbd;
    }
}
