// Stand-in for Google Mobile Ads (PublisherAdView), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdView extends FrameLayout {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void destroy() {
    }
}
