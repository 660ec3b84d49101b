package com.torvitec.monetize.v2;

/**
 * Builds the Google Mobile Ads request for an ad unit.
 */
public interface AdRequest {
    com.google.android.gms.ads.AdRequest createRequest(String unit);
}
