/*
 * Clickable text span that keeps the click behaviour of ClickableSpan but draws its text in a
 * fixed color, with no underline and no shadow, while subclasses supply onClick.
 */
package com.mx.welvilor.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClickableColorSpan extends ClickableSpan {
    private int textColor;

    public ClickableColorSpan(int color) {
        super();
        textColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.clearShadowLayer();
        ds.setUnderlineText(false);
        ds.setColor(textColor);
    }
}
