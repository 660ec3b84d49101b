// Stand-in for Facebook Audience Network (AdOptionsView), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout adLayout) {
        super(context);
    }

    public void setSingleIcon(boolean singleIcon) {
    }
}
