/*
 * Builds Google Mobile Ads requests: banner requests per slot unit id, native requests with a
 * HeaderSource.
 */
package com.torvitec.monetize.v2.panel;

import com.torvitec.monetize.HeaderSource;

public interface AdFactory {

    com.google.android.gms.ads.AdRequest createBanner(String slotUnitId);

    com.google.android.gms.ads.doubleclick.PublisherAdRequest createNative(String slotUnitId, HeaderSource source);

}
