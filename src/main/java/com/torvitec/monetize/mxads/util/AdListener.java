package com.torvitec.monetize.mxads.util;

import java.util.Map;

/**
 * Listener interface for ad lifecycle events.
 */
public interface AdListener {

    // ---------------- Ad fetch lifecycle ----------------
    void onAdFetched();         // Called when ad is fetched and ready to display

    /**
     * MXAdRequest itself only calls onAdFetched, onCachedAdReady and onError. The other callbacks
     * are fired elsewhere.
     */
    void onAdClicked();
    void onAdShown();
    void onAdClosed(Map<String,Object> map);

    // ---------------- Error handling ----------------
    void onError(int errorCode); // Called when ad request fails

    // ---------------- Cache lifecycle ----------------
    void onCachedAdReady();         // Called when a cached ad is ready to display

}
