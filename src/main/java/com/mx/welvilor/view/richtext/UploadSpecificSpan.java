/*
 * A text-appearance span that carries the tag it styles, so code holding the span can get the tag
 * back through getBean.
 */
package com.mx.welvilor.view.richtext;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.mx.welvilor.module.UploadSpecificBean;

/**
 * 1、可以获取到 UploadSpecificBean
 * 2、可以取消掉原先的 Underline
 */
public class UploadSpecificSpan extends TextAppearanceSpan {
    private ColorStateList colors;
    private UploadSpecificBean bean;

    public UploadSpecificSpan(UploadSpecificBean bean,
                              String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
        super(family, style, size, color, linkColor);
        this.colors = color;
        this.bean = bean;
    }

    public UploadSpecificBean getBean() {
        return bean;
    }

    /**
     * Super applies typeface, size and state colour first; the default colour then overrides it,
     * and underlining is cleared after super runs.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (colors != null) {
            ds.setColor(colors.getDefaultColor());
        }
        ds.setUnderlineText(false);
    }
}
