/*
 * A text-appearance span whose drawing uses only the default colour of its colour list and always
 * clears underlining.
 */
package com.mx.welvilor.view.richtext;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

public class NoUnderlineSpan extends TextAppearanceSpan {

    private ColorStateList color;

    public NoUnderlineSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
        super(family, style, size, color, linkColor);
        this.color = color;
    }

    /**
     * Skips super, so drawing ignores colour states; a null colour leaves the paint's colour
     * unchanged.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        if (color != null) {
            ds.setColor(color.getDefaultColor());
        }
        ds.setUnderlineText(false);
    }
}
