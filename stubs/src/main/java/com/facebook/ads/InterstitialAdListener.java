// Stand-in for Facebook Audience Network (InterstitialAdListener), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
