// Stand-in for the partner build of the IAB OM SDK (CreativeType), which is not served.
// It measures nothing and sends nothing; sessions only keep their state.
package com.iab.omid.library.mxplayerin.adsession;

public enum CreativeType {
    NATIVE_DISPLAY,
    VIDEO
}
