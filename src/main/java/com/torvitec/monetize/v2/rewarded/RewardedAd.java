/*
 * Ad2 that also accepts a listener for reward and failure callbacks.
 */
package com.torvitec.monetize.v2.rewarded;

import com.torvitec.monetize.v2.Ad2;

public interface RewardedAd extends Ad2 {
    <T extends RewardedAd> void setListener(RewardedListener<T> rewardedListener);
}
