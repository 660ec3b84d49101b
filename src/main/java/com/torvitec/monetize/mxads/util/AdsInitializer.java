/*
 * Registers the interstitial and in-app video ad providers, then creates the AdManager singleton
 * and the SG token manager.
 */
package com.torvitec.monetize.mxads.util;

import android.app.Application;

import com.torvitec.monetize.mxads.interstitial.InterstitialAdProvider;
import com.torvitec.monetize.v2.interstitial.InterstitialProvider;
import com.torvitec.monetize.v2.placement.AdProvider;

public class AdsInitializer {
    private static void initAdTypes() {
        InterstitialProvider.register(new InterstitialAdProvider());
        AdProvider.register(new InAppVideoAdProvider());
    }

    /**
     * Must run before any request, because MXAdRequest and AdUtils call AdManager.getInstance and
     * SgTokenManager.getInstance without null checks.
     */
    public static void initialize(Application application, AdConfig config) {
        initAdTypes();
        AdManager.init(application, config);
        SgTokenManager.init(application);
    }
}
