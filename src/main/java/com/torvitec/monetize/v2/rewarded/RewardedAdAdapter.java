/*
 * No-op base that implements both the node-level AdListener callbacks and the RewardedListener
 * callbacks, so subclasses override only the events they need. It also adds an onClicked hook that
 * belongs to neither interface; RewardedAdDispatcher overrides it to fan out clicks and start a
 * preload.
 */
package com.torvitec.monetize.v2.rewarded;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.internal.AdNode;

public class RewardedAdAdapter<R> implements AdListener<AdNode<RewardedAd>>,
        RewardedListener<R> {

    @Override
    public void onAdClicked(AdNode<RewardedAd> ad, Ad2 impression) {
    }

    @Override
    public void onAdClosed(AdNode<RewardedAd> ad, Ad2 impression) {
    }

    @Override
    public void onAdLoaded(AdNode<RewardedAd> ad, Ad2 impression) {
    }

    @Override
    public void onAdOpened(AdNode<RewardedAd> ad, Ad2 impression) {

    }

    @Override
    public void onAdFailedToLoad(AdNode<RewardedAd> ad, Ad2 impression, int error) {

    }

    @Override
    public void onAdConfigChanged(AdNode<RewardedAd> ad) {

    }

    @Override
    public void onLoaded(R ad, Ad2 impression, com.google.android.gms.ads.rewarded.RewardItem rewardItem) {

    }

    @Override
    public void onFailed(R ad, Ad2 impression, int errorCode) {

    }

    public void onClicked(R ad, Ad2 impression) {

    }

}
