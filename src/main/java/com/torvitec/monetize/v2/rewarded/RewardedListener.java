/*
 * Callbacks for a rewarded ad: one carrying a reward item, one carrying a failure code.
 */
package com.torvitec.monetize.v2.rewarded;

import com.torvitec.monetize.v2.Ad2;

public interface RewardedListener<T> {

    void onLoaded(T ad, Ad2 ad2, com.google.android.gms.ads.rewarded.RewardItem rewardItem);

    void onFailed(T ad, Ad2 ad2, int errorCode);

}
