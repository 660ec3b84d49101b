/*
 * Registers this interstitial type under the name "MXAdInterstitial"; createAd passes all its
 * arguments unchanged to a new MXInterstitialAd.
 */
package com.torvitec.monetize.mxads.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.torvitec.monetize.v2.interstitial.InterstitialProvider;
import com.torvitec.monetize.v2.interstitial2.AbstractInterstitial;

import org.json.JSONObject;

public class InterstitialAdProvider extends InterstitialProvider {
    @Override
    public String getName() {
        return "MXAdInterstitial";
    }

    @Override
    public AbstractInterstitial createAd(Context context, String name, String id, Bundle bundle, JSONObject jsonObject) {
        return new MXInterstitialAd(context, name, id, bundle, jsonObject);
    }
}
