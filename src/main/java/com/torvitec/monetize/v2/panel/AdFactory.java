package com.torvitec.monetize.v2.panel;

import com.torvitec.monetize.HeaderSource;

/**
 * Creates banner and native ad objects for a slot unit id.
 */
public interface AdFactory {

    com.google.android.gms.ads.d_2 createBanner(String slotUnitId);

    com.google.android.gms.ads.t.d_2 createNative(String slotUnitId, HeaderSource source);

}
