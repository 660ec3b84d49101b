/*
 * Sets up the ad SDK at startup. It registers one "startupAd" entry whose parser is
 * AdFrequencyFilter, then wraps that in an MxAdManager builder holding the config resource, server
 * address, listeners and targeting source. build() runs before MxAdManager.getInstance() is used,
 * and AdsInitializer is initialised between the two.
 */
package com.mx.ad;

import com.next.innovation.takatak.lite.R;
import android.app.Application;

import com.mx.welvilor.api.DeviceParams;
import com.torvitec.monetize.AdManager;
import com.torvitec.monetize.BundleSource;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.mxads.util.AdConfig;
import com.torvitec.monetize.mxads.util.AdsInitializer;
import com.torvitec.monetize.v2.track.AdEventListener;

public class AdSdkInitializer {

    public static void initialize(Application app, boolean isDebug, AdEventListener eventListener, BundleSource bundleSource, AdConfig config, MxAdManager.AdListener adListener) {
        //provide ad filter delegate
        AdFrequencyFilter filter = new AdFrequencyFilter(app);
        //add ads configure
        AdManager.Builder builder = new AdManager.Builder();
        builder.setApplication(app);
        builder.addEntry("startupAd", R.layout.native_interstitial_ad, null, filter);
        MxAdManager.Builder adBuilder = new MxAdManager.Builder();
        adBuilder.setApplication(app);
        adBuilder.setResId(AdConfigResource.localadconfig);
        // The manager is disabled whenever isDebug is false.
        adBuilder.setDisabled(!isDebug);
        // The config timeout is given the first-start timestamp in milliseconds.
        adBuilder.setConfigTimeout(FirstStartTimeHelper.getFirstStartTime(app));
        adBuilder.setAdManagerBuilder(builder);
        // The app key is the server from DeviceParams followed directly by the ad_server_url
        // string.
        adBuilder.setAppKey(DeviceParams.getInstance().getServer() + app.getResources().getString(R.string.ad_server_url));
        adBuilder.setListener(adListener);
        adBuilder.setTrackingManager(eventListener);
        adBuilder.setAdTargeting(bundleSource);
        adBuilder.build();
        AdsInitializer.initialize(app, config);
        MxAdManager.getInstance().load(app);
    }
}
