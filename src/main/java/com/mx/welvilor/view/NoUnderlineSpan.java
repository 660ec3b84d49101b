/*
 * Keeps the UnderlineSpan type but turns underlining off, leaving every other paint setting as it
 * was.
 */
package com.mx.welvilor.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false); // 不显示下划线
    }
}
