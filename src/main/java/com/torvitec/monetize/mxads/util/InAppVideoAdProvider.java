/*
 * Plugs the in-app video ad into the placement registry that AdsInitializer fills. getType gives
 * the key "MXAdInAppVideo", and createAd builds an InAppVideoAd from the unit ID, type and JSON
 * config.
 */
package com.torvitec.monetize.mxads.util;

import android.content.Context;

import com.torvitec.monetize.inappad.InAppVideoAd;
import com.torvitec.monetize.v2.placement.AdProvider;
import com.torvitec.monetize.v2.placement.ViewAd;

import org.json.JSONObject;

public class InAppVideoAdProvider extends AdProvider {
    @Override
    public ViewAd createAd(Context context, String unitId, String type, JSONObject config) {
        return new InAppVideoAd(context, unitId, type, config);
    }

    @Override
    public String getType() {
        return "MXAdInAppVideo";
    }
}
