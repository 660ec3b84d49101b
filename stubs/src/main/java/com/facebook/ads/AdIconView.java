// Stand-in for Facebook Audience Network (AdIconView), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
