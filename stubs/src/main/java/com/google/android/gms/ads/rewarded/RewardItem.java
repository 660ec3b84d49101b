// Stand-in for Google Mobile Ads (RewardItem), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    RewardItem DEFAULT_REWARD = new RewardItem() {
    };
}
