// Stand-in for the partner build of the IAB OM SDK (Position), which is not served.
// It measures nothing and sends nothing; sessions only keep their state.
package com.iab.omid.library.mxplayerin.adsession.media;

public enum Position {
    STANDALONE
}
