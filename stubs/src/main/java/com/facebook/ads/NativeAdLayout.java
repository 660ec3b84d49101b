// Stand-in for Facebook Audience Network (NativeAdLayout), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
