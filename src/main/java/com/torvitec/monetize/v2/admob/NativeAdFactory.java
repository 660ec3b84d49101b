/*
 * Keeps a static registry of native ad factories keyed by their type string and defines the
 * factories that create the ad view for each network. register() stores a factory under getType(),
 * replacing any earlier one of the same type. getByType() looks a factory up and returns null for
 * an unknown type. The app-install factories also receive a Google Mobile Ads AdLoader in
 * populateContent and start its request with an ad request built by their AdFactory.
 */
package com.torvitec.monetize.v2.admob;

import android.content.Context;
import android.text.TextUtils;

import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.v2.panel.AdFactory;
import com.torvitec.monetize.v2.panel.AdMarker;
import com.torvitec.monetize.v2.panel.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class NativeAdFactory {
    private static Map<String, NativeAdFactory> registry = new HashMap<>();

    public static void register(NativeAdFactory factory) {
        registry.put(factory.getType(), factory);
    }

    public static NativeAdFactory getByType(String type) {
        return registry.get(type);
    }

    public abstract AdView create(Context context, NativeAdFactory factory, String id, JSONObject json, int defaultLayoutId, AdMarker mxAdMarker);

    public abstract String getType();

    /**
     * A null or empty type is reported as unregistered without consulting the map.
     */
    public static boolean isRegistered(String type) {
        return TextUtils.isEmpty(type) ? false : registry.containsKey(type);
    }

    public static class MxAppInstallFactory extends NativeAdFactory {

        @Override
        public AdView create(Context context, NativeAdFactory factory, String id, JSONObject json, int defaultLayoutId, AdMarker adMarker) {
            // Passes -1 rather than defaultLayoutId as the default layout; the marker is not used.
            return MxNativeAd.create(context, factory, id, -1, json);
        }

        @Override
        public String getType() {
            return "mxAppInstall";
        }
    }

    public static class FacebookFactory extends NativeAdFactory {

        @Override
        public AdView create(Context context, NativeAdFactory factory, String id, JSONObject json, int defaultLayoutId, AdMarker adMarker) {
            return FacebookNativeAd.create(context, factory, id, json, defaultLayoutId);
        }

        @Override
        public String getType() {
            return "fb";
        }

    }

    /**
     * Every subclass creates the same AdmobNativeAd view. Subclasses differ only in the type
     * string and in how populateContent builds the request from loaderConfig.
     */
    public static abstract class AppInstallFactory extends NativeAdFactory {
        protected final AdFactory loaderConfig;

        protected AppInstallFactory(AdFactory loaderConfig) {
            this.loaderConfig = loaderConfig;
        }

        @Override
        public AdView create(Context context, NativeAdFactory wrapper, String id, JSONObject json, int defaultLayoutId, AdMarker adMarker) {
            return new AdmobNativeAd(context, wrapper, id, -1, json);
        }

        public abstract void populateContent(com.google.android.gms.ads.AdLoader builder, final HeaderSource headerSource);
    }

    public static class AdmobAppInstallFactory extends AppInstallFactory {

        public AdmobAppInstallFactory(AdFactory loaderConfig) {
            super(loaderConfig);
        }

        @Override
        public void populateContent(com.google.android.gms.ads.AdLoader builder, HeaderSource headerSource) {
            // Builds the request with createBanner and does not use the header source.
            builder.loadAd(loaderConfig.createBanner(getType()));
        }

        @Override
        public String getType() {
            return "admobAppInstallContent";
        }
    }


    public static class DfpAppInstallFactory extends AppInstallFactory {

        public DfpAppInstallFactory(AdFactory loaderConfig) {
            super(loaderConfig);
        }

        @Override
        public void populateContent(com.google.android.gms.ads.AdLoader builder, HeaderSource headerSource) {
            // Unlike the AdMob factory, this one passes the header source on to createNative.
            builder.loadAd(loaderConfig.createNative(getType(), headerSource));
        }

        @Override
        public String getType() {
            return "DFPAppInstallContent";
        }
    }
}
