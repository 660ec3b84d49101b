/*
 * Singleton that holds the host AdConfig, the server settings and the device's advertising ID, and
 * supplies them when requests are built. init creates the instance and registers it with
 * MxAdManager as a releasable. release reads the remote ad config, stores the server URL and OM
 * SDK settings, starts OMID when both OM values are set, and starts a background fetch of the
 * advertising ID. buildUrl and buildRequestParams depend on that data, so before release runs a
 * built URL holds only the path.
 */
package com.torvitec.monetize.mxads.util;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torvitec.monetize.MxAdManager;

import app.log.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class AdManager implements MxAdManager.Releasable{

    private static AdManager instance;

    private Application application;
    private AdConfig config;
    /**
     * Written on the executor thread inside synchronized(this) and read from other threads;
     * volatile lets the plain getters see the latest value.
     */
    private volatile String advertisingId;
    private volatile boolean limitAdTracking;
    private String userAgent;
    private String adServerUrl;
    private String omSdkUrl;
    private String omPartnerName;

    public AdManager(Application application, AdConfig config) {
        this.application = application;
        this.config = config;
        // System.getProperty returns null when "http.agent" is unset, so this field can be null.
        userAgent = System.getProperty("http.agent");
    }

    /**
     * Each call replaces the earlier instance and registers the new one; getInstance returns null
     * until this has run.
     */
    public static void init(Application application, AdConfig config) {
        instance = new AdManager(application, config);
        MxAdManager.getInstance().addReleasable(instance);
    }

    public static AdManager getInstance() {
        return instance;
    }


    public String getAdvertisingId(){ return advertisingId;}

    public int getAppIconResId(){ return config.getAppIconResId(); }

    public String getConfigPlatform(){ return config.getPlatform(); }

    public String getConfigPackageName(){ return config.getPackageName(); }

    public ImageLoader getImageLoader(){ return config.getImageLoader(); }

    /**
     * Gives "1" when limit ad tracking is on and "0" otherwise; AdUtils uses it to fill the [NPA]
     * and [npa] macros.
     */
    public String getLimitAdTrackingValue(){ return String.valueOf(limitAdTracking? 1 : 0); }

    public String getConfigLocale(){ return config.getLocale(); }

    /**
     * Never null: an unset value comes back as an empty string.
     */
    public String getOmPartnerName(){ return TextUtils.isEmpty(omPartnerName) ? "" : omPartnerName; }

    public String getOmSdkUrl(){ return TextUtils.isEmpty(omSdkUrl) ? "" : omSdkUrl; }

    public int getPlayIconResId() { return config.getPlayIconResId(); }

    public String getUserAgent() {
        return userAgent;
    }

    public VideoPlayer getVideoPlayer(){
        return config.getVideoPlayer();
    }


    @Override
    public void release() {
        // Despite its name, this method loads settings: it pulls the server and OM SDK values from
        // MxAdManager's ad config.
        JSONObject adConfig = MxAdManager.getInstance().getAdConfig();
        if(adConfig!=null){
            // optString yields an empty string for a missing key, and buildUrl treats that as no
            // server URL.
            this.adServerUrl = adConfig.optString("MxAdServerURL");
            omSdkUrl = adConfig.optString("OmSdkURL");
            omPartnerName = adConfig.optString("OmPartnerName");
            // OMID starts only when both values are present, because OmidHelper.start downloads
            // the script from omSdkUrl and builds the partner from omPartnerName.
            if (!TextUtils.isEmpty(omSdkUrl) && !TextUtils.isEmpty(omPartnerName)) {
                OmidHelper.start(application);
            }
            // Runs only when the ad config exists; otherwise the advertising ID stays unset until
            // something else calls fetchAdvertisingId.
            fetchAdvertisingId();
        }
    }

    public boolean isTestMode() {
        return false;
    }

    public Executor getExecutor() {
        return config.getExecutor();
    }

    public void fetchAdvertisingId() {
        Executor executor = config.getExecutor();
        // The Play services lookup blocks, so it runs on the configured executor and not on the
        // calling thread.
        executor.execute(()->{
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MxAdManager.getInstance().getApplication());
                // Both fields change under the same lock that buildRequestParams takes, so that
                // method never pairs a new flag with an old ID.
                synchronized (this) {
                    limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                    this.advertisingId = adInfo.getId();
                }
            } catch (Exception e) {
                // A failure is only logged, and the previous ID and flag stay as they were.
                AppLogger.logWarning("GADTask", "advertiserId download fail ", new Object[]{e});
            }

        });
    }

    /**
     * Merges the credentials and platform with the AdUtils device parameters, then applies the
     * tracking flag. With limit tracking on, the advertisingId key is removed. Otherwise an empty
     * or missing advertisingId is filled from the cached field when that field is non-empty. For
     * example, if getAdParams gave "" and the cached ID is set, the cached ID is sent.
     */
    public Map<? extends String, ? extends String> buildRequestParams() {
        // A raw HashMap lets config values and AdUtils values go into one map; null config values
        // are stored as they are.
        Map params = new HashMap();
        params.put("clientId", config.getClientId());
        params.put("clientToken", config.getClientToken());
        params.put("platform", config.getPlatform());
        params.putAll(AdUtils.getAdParams(MxAdManager.getInstance().getApplication()));
        synchronized (this) {
            if (limitAdTracking) {
                params.remove("advertisingId");
            } else if (TextUtils.isEmpty((CharSequence) params.get("advertisingId"))) {
                if (!TextUtils.isEmpty(this.advertisingId)) {
                    params.put("advertisingId", this.advertisingId);
                }
            }
        }
        return params;
    }

    public String buildUrl(String path){
        // With no server URL this returns only the path, so buildUrl("ad/fetch") gives "ad/fetch".
        // Otherwise the path is appended directly, with no separator added.
        return (TextUtils.isEmpty(adServerUrl)?"":adServerUrl)+path;
    }
}
