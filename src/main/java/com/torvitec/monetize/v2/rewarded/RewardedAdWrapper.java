/*
 * Queue node that wraps one RewardedAd and relays its loaded and failed callbacks to the parent
 * adapter given at construction, doing nothing if that parent is null.
 */
package com.torvitec.monetize.v2.rewarded;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.internal.AdNode;

class RewardedAdWrapper extends AdNode<RewardedAd> implements RewardedListener<RewardedAd> {
    private RewardedAdAdapter<RewardedAd> parent;

    RewardedAdWrapper(RewardedAd ad, RewardedAdAdapter<RewardedAd> parent) {
        super(ad, parent);
        this.parent = parent;
        // Makes this node the ad's listener, so the ad's onLoaded and onFailed reach the parent
        // through this wrapper.
        ad.setListener((RewardedListener) this);
    }

    @Override
    public void onLoaded(RewardedAd ad, Ad2 node, com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
        // Copied into a local first, so the null check and the call both use the same reference.
        RewardedAdAdapter<RewardedAd> parent = this.parent;
        if(parent != null) {
            parent.onLoaded(ad, node, rewardItem);
        }
    }

    @Override
    public void onFailed(RewardedAd ad, Ad2 node, int errorCode) {
        RewardedAdAdapter<RewardedAd> parent = this.parent;
        if(parent != null) {
            parent.onFailed(ad, node, errorCode);
        }
    }
}
