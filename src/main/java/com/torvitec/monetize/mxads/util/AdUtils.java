/*
 * Static helpers that gather device and app details for ad requests and fill placeholders in URLs
 * and tracker parameters. getAdParams collects the Android ID, advertising ID, locale, app
 * version, network type, model, OS version, and mobile country and network codes. Each lookup sits
 * in its own try block, so one failure leaves only that value empty. replaceMacros and
 * buildViewabilityParams substitute placeholders with values from AdManager and the ad response.
 * They go through nullToEmpty, so a missing value becomes an empty string.
 */
package com.torvitec.monetize.mxads.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torvitec.monetize.mxads.response.ad.AdDetail;
import com.torvitec.monetize.mxads.response.ad.AdPayload;
import com.torvitec.monetize.mxads.response.ad.AdResponse;
import com.torvitec.monetize.mxads.response.ad.ViewabilityTracker;


import java.util.HashMap;
import java.util.Map;

public class AdUtils {
    @SuppressLint({"MissingPermission"})
    public static Map<String,String> getAdParams(Context context) {
        // Every value starts as "", so a lookup that throws still produces an empty entry; only
        // values that come back null are skipped below.
        String androidId = "";
        String advertisingId = "";
        String locale = "";
        String versionCode = "";
        String versionName = "";
        String networkType = "";
        String networkSubType = "";
        String mcc= "";
        String mnc= "";
        String mccMnc= "";
        String model = Build.MODEL;
        String androidVersion =  Build.VERSION.RELEASE;
        Map<String,String> maps=new HashMap<>();
        try {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        "android_id");
                // Uses AdManager's cached ID when there is one. Otherwise it makes a blocking Play
                // services lookup on the current thread, and any exception from it is swallowed,
                // leaving the ID empty.
                if (TextUtils.isEmpty(AdManager.getInstance().getAdvertisingId())) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                    advertisingId = adInfo.getId();
                } else {
                    advertisingId = AdManager.getInstance().getAdvertisingId();
                }
                // Refreshes the cached ID in the background on every call, so later requests can
                // reuse it. If AdManager is not initialised, the exception is caught here after
                // androidId has been read.
                AdManager.getInstance().fetchAdvertisingId();


            }catch (Exception e){

            }

            try {
                // Gives the primary locale as language_COUNTRY, for example "en_US".
                locale = context.getResources().getConfiguration().locale.toString();
            } catch (Exception e) {
            }

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = String.valueOf(pInfo.versionCode);
                versionName = pInfo.versionName;
            } catch (Exception e) {
            }

            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // When there is no active network, getActiveNetworkInfo returns null, and the
                // caught exception leaves both network values empty.
                networkType = connectivityManager.getActiveNetworkInfo().getTypeName();
                networkSubType = connectivityManager.getActiveNetworkInfo().getSubtypeName();
            } catch (Exception e) {
            }

            try {
                mcc = ""+context.getResources().getConfiguration().mcc;
                mnc = ""+context.getResources().getConfiguration().mnc;
                // For example, mcc 404 and mnc 45 give "404_45"; when the codes are undefined each
                // is 0, giving "0_0".
                mccMnc = ""+context.getResources().getConfiguration().mcc +"_"+ context.getResources().getConfiguration().mnc;
            } catch (Exception e) {
            }
            // Unlike the values below, this is put even when null. It is the first put, so if it
            // throws, the outer catch returns an empty map.
            maps.put("installer", app.ads.util.AdUtils.getInstallerPackage(context));
            // The null checks skip keys whose source returned null, such as an absent android_id
            // or a null versionName.
            if (androidId != null) {
                maps.put("androidId" , androidId);
            }
            if (advertisingId != null) {
                maps.put("advertisingId" , advertisingId);
            }
            if (locale != null) {
                maps.put("locale" , locale);
            }
            if (versionCode != null) {
                maps.put("versionCode" , versionCode);
            }
            if (versionName != null) {
                maps.put("versionName" , versionName);
            }
            if (networkType != null) {
                maps.put("networkType" , networkType);
            }
            if (networkSubType != null) {
                maps.put("networkSubType" , networkSubType);
            }
            if (model != null) {
                maps.put("model", model);
            }
            if (androidVersion != null) {
                maps.put("androidVersion", androidVersion);
            }
            if (mcc != null) {
                maps.put("mcc", mcc);
            }
            if (mnc != null) {
                maps.put("mnc", mnc);
            }
            if (mccMnc != null) {
                maps.put("mccMnc", mccMnc);
            }
        } catch (Exception ignored) {
        }
        return maps;
    }

    public static boolean isHexColor(String color) {
        // Checks only the shape: seven characters starting with "#". "#FF00AA" and "#GGGGGG" both
        // pass, and "#FFF" fails.
        return !TextUtils.isEmpty(color) && color.length() == 7 && color.startsWith("#");
    }

    /**
     * Replaces each supported macro; unknown macros stay, and an empty or null url is returned
     * unchanged.
     */
    public static String replaceMacros(String url,String adTag,String cb){
        if(!TextUtils.isEmpty(url)){
            if(url.contains("[CACHEBUSTER]")){
                // For example, "x?cb=[CACHEBUSTER]" with cb "123" becomes "x?cb=123", and a null
                // cb leaves "x?cb=".
                url = url.replace("[CACHEBUSTER]",nullToEmpty(cb));
            }
            // "[ADVERTISING_ID]" cannot match inside "[ADVERTISING_ID_TYPE]" because of its
            // closing bracket, so the order of these two steps does not matter.
            if(url.contains("[ADVERTISING_ID]")){
                url = url.replace("[ADVERTISING_ID]",nullToEmpty(AdManager.getInstance().getAdvertisingId()));
            }
            if(url.contains("[ADVERTISING_ID_TYPE]")){
                url = url.replace("[ADVERTISING_ID_TYPE]",nullToEmpty(adTag));
            }
            if(url.contains("[APP_NAME]")){
                // [APP_NAME] is filled with the configured platform value.
                url = url.replace("[APP_NAME]",nullToEmpty(AdManager.getInstance().getConfigPlatform()));
            }
            if(url.contains("[NPA]")){
                url = url.replace("[NPA]",AdManager.getInstance().getLimitAdTrackingValue());
            }
        }
        return url;
    }

    /**
     * Returns null when there is no non-empty response or the tracker has no params. Otherwise it
     * returns the tracker params with [adv], [adid], [cid], [adunit] and [npa] replaced.
     */
    public static String buildViewabilityParams(AdResponse adResponse) {
        String updatedParams = null;
        // Only non-empty responses get here; the payload and detail are then read without null
        // checks.
        if(adResponse!=null && adResponse.isEmpty()==false){
            AdPayload adPayload = adResponse.getPayload();
            AdDetail adDetail = adPayload.getAdDetail();
            ViewabilityTracker tracker = adDetail.getViewabilityTracker();
            if(tracker!=null && TextUtils.isEmpty(tracker.getParams())==false){
                String params = tracker.getParams();
                updatedParams = params;
                if(params.contains("[adv]")){
                    // The first replacement reads params, and each later one reads updatedParams,
                    // so the results build on each other. For example, "a=[adv]&b=[adid]" with
                    // title "X" and ad id "7" gives "a=X&b=7".
                    updatedParams = params.replace("[adv]",nullToEmpty(adDetail.getTitle()));
                }
                if(updatedParams.contains("[adid]")){
                    updatedParams = updatedParams.replace("[adid]",nullToEmpty(adPayload.getAdId()));
                }
                if(updatedParams.contains("[cid]")){
                    updatedParams = updatedParams.replace("[cid]",nullToEmpty(adPayload.getCreativeId()));
                }
                if(updatedParams.contains("[adunit]")){
                    updatedParams = updatedParams.replace("[adunit]",nullToEmpty(adPayload.getAdunitId()));
                }
                if(updatedParams.contains("[npa]")){
                    updatedParams = updatedParams.replace("[npa]",AdManager.getInstance().getLimitAdTrackingValue());
                }
            }
        }
        return updatedParams;
    }

    /**
     * Treats empty the same as null and returns "" for both; any other value is returned
     * unchanged.
     */
    public static String nullToEmpty(String value){
        return TextUtils.isEmpty(value)?"":value;
    }
}
