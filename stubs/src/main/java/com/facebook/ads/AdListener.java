// Stand-in for Facebook Audience Network (AdListener), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
