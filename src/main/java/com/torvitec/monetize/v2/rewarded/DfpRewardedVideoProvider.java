/*
 * Rewarded ad factory named "DFPRewardedVideo" whose createAd hands every argument straight to the
 * static factory method of DFPRewardedAd.
 */
package com.torvitec.monetize.v2.rewarded;

import android.content.Context;

import org.json.JSONObject;

public class DfpRewardedVideoProvider extends RewardedAdFactory {
    @Override
    public RewardedAd createAd(Context context, RewardedAdFactory factory, String adId,
                               JSONObject json) {
        return DFPRewardedAd.createAd(context, factory, adId, json);
    }

    @Override
    public String getName() {
        return "DFPRewardedVideo";
    }
}
