// Stand-in for Google Mobile Ads (MobileAds), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
