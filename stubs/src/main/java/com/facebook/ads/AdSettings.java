// Stand-in for Facebook Audience Network (AdSettings), which is not served: an ad service.
// It loads nothing from outside; every load reports no fill.
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }

    public static void addTestDevices(Collection<String> deviceIdHashes) {
    }
}
