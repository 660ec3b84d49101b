/*
 * Supplies per-ad-unit Bundles to the monetization library. isReady reports the static enabled
 * flag. loadBundle merges any cached bundle for the unit with a lazily built device bundle holding
 * device_quality; device values override cached ones when keys clash.
 */
package com.mx.welvilor.ad;

import android.os.Bundle;

import com.torvitec.monetize.BundleSource;
import com.torvitec.monetize.DeviceClassifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdParamsProvider implements BundleSource {
    /**
     * Volatile, so a change made on one thread is seen by isReady on another.
     */
    public static volatile boolean enabled = false;
    private static Map<String, Bundle> bundleCache = new ConcurrentHashMap<>();
    public Bundle bundle = null;

    @Override
    public boolean isReady() {
        return enabled;
    }

    public Bundle getDeviceBundle() {
        if (bundle == null) {
            // Built once per instance and reused by later calls.
            bundle = new Bundle();
            bundle.putString("device_quality",
                    DeviceClassifier.getDeviceClassification().getParameterValue());

        }
        return bundle;
    }

    @Override
    public Bundle loadBundle(String adUnitId) {
        if (bundle == null) {
            bundle = getDeviceBundle();
        }
        Bundle result = new Bundle();
        Bundle cached = bundleCache.get(adUnitId);
        // Cached entries go in first and the device bundle second, so a shared key such as
        // device_quality ends up with the device value.
        if (cached != null) result.putAll(cached);
        result.putAll(bundle);
        return result;
    }

}
