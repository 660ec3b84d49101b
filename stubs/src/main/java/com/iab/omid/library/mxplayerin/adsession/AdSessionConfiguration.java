// Stand-in for the partner build of the IAB OM SDK (AdSessionConfiguration), which is not served.
// It measures nothing and sends nothing; sessions only keep their state.
package com.iab.omid.library.mxplayerin.adsession;

public final class AdSessionConfiguration {
    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration();
    }
}
