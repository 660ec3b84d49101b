/*
 * Declares an abstract interstitial that also listens for ad view events and exposes ad view
 * accessors.
 */
package com.torvitec.monetize.v2.interstitial2;

import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.panel.AdView;

public abstract class PlaceholderInterstitial implements AdListener<AdView>, Interstitial {

    public void onAdUpdated(AdView adView) {
        throw null;
    }

    public AdView getAdView() {
        throw null;
    }
}
