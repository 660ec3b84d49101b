/*
 * Callback handed a Google publisher ad request builder as the result of an ad load.
 */
package com.torvitec.monetize;

public interface AdLoadCallback {

    void onAdResult(com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder result);
}
