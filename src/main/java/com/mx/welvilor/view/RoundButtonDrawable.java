package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import app.resources.ColorRes;
import app.resources.StyleableRes;

public class RoundButtonDrawable extends GradientDrawable {
    /**
     * Unset colours default to transparent and unset sizes to 0 px. The array is recycled once all
     * values are read.
     */
    static RoundButtonDrawable fromAttributes(Context context, AttributeSet attrs,
                                              int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.RoundButtonTextView, defStyleAttr, 0);
        final int backgroundColor = a.getColor(StyleableRes.RoundButtonTextView_bgColor,
                ContextCompat.getColor(context, ColorRes.transparent));
        final int startColor = a.getColor(StyleableRes.RoundButtonTextView_startColor,
                ContextCompat.getColor(context, ColorRes.transparent));
        final int endColor = a.getColor(StyleableRes.RoundButtonTextView_endColor,
                ContextCompat.getColor(context, ColorRes.transparent));
        final int cornerRadius = a.getDimensionPixelSize(StyleableRes.RoundButtonTextView_radius, 0);
        final int topLeftRadius = a.getDimensionPixelSize(StyleableRes.RoundButtonTextView_topLeftRadius, 0);
        final int topRightRadius = a.getDimensionPixelSize(StyleableRes.RoundButtonTextView_topRightRadius, 0);
        final int bottomLeftRadius = a.getDimensionPixelSize(StyleableRes.RoundButtonTextView_bottomLeftRadius, 0);
        final int bottomRightRadius = a.getDimensionPixelSize(StyleableRes.RoundButtonTextView_bottomRightRadius, 0);
        final int strokeColor = a.getColor(StyleableRes.RoundButtonTextView_strokeColor,
                ContextCompat.getColor(context, ColorRes.transparent));
        final int strokeWidth = a.getDimensionPixelSize(StyleableRes.RoundButtonTextView_strokeWidth, 0);
        a.recycle();
        RoundButtonDrawable rbd = new RoundButtonDrawable();
        // A gradient is used if either end differs from transparent, e.g. only startColor set
        // fades left to right into transparent; otherwise bgColor fills solid.
        if (startColor != ContextCompat.getColor(context, ColorRes.transparent) ||
                endColor != ContextCompat.getColor(context, ColorRes.transparent)) {
            rbd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            rbd.setOrientation(Orientation.LEFT_RIGHT);
            rbd.setColors(new int[] { startColor, endColor});
        } else {
            rbd.setColor(backgroundColor);
        }
        // Any positive per-corner radius switches to per-corner mode: radius is then ignored and
        // unset corners stay square.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            // Order expected by setCornerRadii: top-left, top-right, bottom-right, bottom-left
            float[] radius = new float[] {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
            bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
            rbd.setCornerRadii(radius);
        } else {
            rbd.setCornerRadius(cornerRadius);
        }
        rbd.setStroke(strokeWidth, strokeColor);
        return rbd;
    }
}
