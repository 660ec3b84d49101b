/*
 * A TextView whose background is a RoundButtonDrawable built from the same attributes and default
 * style as the text view. setBackgroundColor() is redirected to recolour that drawable, so the
 * rounded shape stays in place.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RoundButtonTextView extends AppCompatTextView {

    private RoundButtonDrawable background;

    public RoundButtonTextView(Context context) {
        super(context);
        initBackground(context, null, 0);
    }

    public RoundButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initBackground(context, attrs, 0);
    }

    public RoundButtonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground(context, attrs, defStyleAttr);
    }

    private void initBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        background = RoundButtonDrawable.fromAttributes(context, attrs, defStyleAttr);
        setBackgroundKeepingPadding(background);
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own, so the four
     * values are saved first and restored afterwards, keeping any padding set in XML.
     */
    private void setBackgroundKeepingPadding(Drawable drawable) {
        int pL = getPaddingLeft();
        int pT = getPaddingTop();
        int pR = getPaddingRight();
        int pB = getPaddingBottom();
        int[] padding = {pL, pT, pR, pB};
        setBackground(drawable);
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }
}
