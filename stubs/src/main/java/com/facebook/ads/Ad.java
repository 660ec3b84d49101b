// Stand-in for Facebook Audience Network (Ad), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
