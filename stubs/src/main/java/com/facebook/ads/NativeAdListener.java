// Stand-in for Facebook Audience Network (NativeAdListener), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
