/*
 * RelativeLayout that, after its normal measure and layout passes, explicitly measures and places
 * the descendant with id ad_clicked_shadow, so it is sized even while gone. The extra measure pass
 * must come first, because layout uses the bounds that measurement produces.
 */
package com.mx.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AdRelativeLayout extends RelativeLayout {

    public AdRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View shadow = findViewById(AdResourceIds.ad_clicked_shadow);
        if (shadow != null) {
            // The cast assumes the shadow's parent is a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shadow.getLayoutParams();
            // Placed from x 0 down to the full width and height, offset only by the top margin;
            // the other margins are ignored here.
            shadow.layout(0, lp.topMargin, r - l, b - t); //force layout even it's gone
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View shadow = findViewById(AdResourceIds.ad_clicked_shadow);
        if (shadow != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shadow.getLayoutParams();
            // For example, a measured size of 300x200 with margins of 10 on every side gives an
            // exact 280x180.
            int width = getMeasuredWidth() - lp.leftMargin - lp.rightMargin;
            int height = getMeasuredHeight() - lp.topMargin - lp.bottomMargin;
            shadow.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)); //force measure even it's gone
        }
    }

    public AdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
