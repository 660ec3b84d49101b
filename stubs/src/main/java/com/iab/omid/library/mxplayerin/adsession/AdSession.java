// Stand-in for the partner build of the IAB OM SDK (AdSession), which is not served.
// It measures nothing and sends nothing; sessions only keep their state.
package com.iab.omid.library.mxplayerin.adsession;

import android.view.View;

public final class AdSession {
    private View adView;
    private boolean started;

    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
    }

    public void start() {
        started = true;
    }

    public void finish() {
        started = false;
        adView = null;
    }
}
