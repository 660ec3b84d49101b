// Stand-in for the partner build of the IAB OM SDK (AdEvents), which is not served.
// It measures nothing and sends nothing; sessions only keep their state.
package com.iab.omid.library.mxplayerin.adsession;

import com.iab.omid.library.mxplayerin.adsession.media.VastProperties;

public final class AdEvents {
    private AdEvents() {
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents();
    }

    public void loaded(VastProperties vastProperties) {
    }

    public void impressionOccurred() {
    }
}
