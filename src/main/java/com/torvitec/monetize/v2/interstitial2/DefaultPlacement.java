/*
 * Concrete placement configured from an InterstitialConfig. It accepts a type when a native ad
 * factory, an admob name, the facebook name, the app-install name or a registered
 * InterstitialProvider matches. createAd then tries builders in a fixed order and uses the first
 * non-null result. isSuspended follows the config's autoShow flag, which lets addAds share ids
 * already pinned by other placements.
 */
package com.torvitec.monetize.v2.interstitial2;

import android.content.Context;
import android.text.TextUtils;

import com.torvitec.monetize.v2.interstitial.InterstitialConfig;
import com.torvitec.monetize.v2.interstitial.InterstitialProvider;
import com.torvitec.monetize.v2.panel.AdView;
import com.torvitec.monetize.v2.admob.NativeAdFactory;

import org.json.JSONObject;

public class DefaultPlacement extends AdPlacement {

    private InterstitialConfig config;

    public DefaultPlacement(InterstitialConfig config) {
        // The arguments map by position: priority becomes the placement timeout, placement becomes
        // the tag, and loaderPolicy becomes the parser.
        super(config.context, config.listener, config.priority, config.placement, config.loaderPolicy);
        this.config = config;
    }

    private boolean isAdmobType(String type) {
        return TextUtils.equals(type, "admob") || TextUtils.equals(type, "admobAOL");
    }

    private boolean isFacebookType(String type) {
        return TextUtils.equals(type, "facebookInterstitial");
    }

    private boolean isAppInstallType(String type) {
        return TextUtils.equals(type, "mxAppInstallInterstitial");
    }

    /**
     * A type counts as a native provider exactly when NativeAdFactory has a factory registered for
     * it.
     */
    private boolean isKnownProvider(String type) {
        return NativeAdFactory.getByType(type) != null;
    }

    @Override
    protected boolean supportsType(String type) {
        // The app-install type is accepted here but none of the builders in createAd handles it,
        // so createAd returns null and addAds drops it.
        return isKnownProvider(type) || isAdmobType(type) || isFacebookType(type) ||
                isAppInstallType(type) || InterstitialProvider.isRegistered(type);
    }

    @Override
    protected boolean isSuspended() {
        // autoShow true makes addAds reuse ad ids that another placement has pinned in the cache.
        return config != null && config.autoShow;
    }

    private Interstitial createAdmob(Context context, String id, String type, JSONObject config) {
        if (isAdmobType(type)) {
            // this.config is the InterstitialConfig field, while the config parameter is the
            // single JSON ad entry.
            return new AdmobInterstitial(context, id, type, this.config.adRequest, config);
        } else if (InterstitialProvider.isRegistered(type)) {
            // Registered providers also receive the InterstitialConfig extras.
            return InterstitialProvider.findByName(type)
                    .createAd(context, id, type, this.config.extras, config);
        }
        return null;
    }

    private Interstitial createFacebook(Context context, String id, String type, JSONObject config) {
        if (isFacebookType(type)) {
            return new FacebookInterstitial(context, id, type, config);
        }
        return null;
    }

    private Interstitial createProvider(Context context, String id, String type, JSONObject config) {
        if (isKnownProvider(type)) {
            NativeAdFactory factory = NativeAdFactory.getByType(type);
            if (factory != null) {
                // The native view is built by the factory and then wrapped so that it can act as
                // an interstitial.
                AdView adView = factory.create(context, factory, id, config,
                        -1, null);
                return new NativeInterstitialAd(context, id, adView);
            }
        }
        return null;
    }

    @Deprecated
    private Interstitial createLegacy(Context context, String id, String type, JSONObject config) {
        return null;
    }

    @Override
    protected Interstitial createAd(Context context, String id, String type, JSONObject config) {
        // Order matters: a type known to NativeAdFactory becomes a native interstitial even if it
        // also matches an admob or facebook name.
        Interstitial ad = createProvider(context, id, type, config);
        if (ad == null) ad = createAdmob(context, id, type, config);
        if (ad == null) ad = createFacebook(context, id, type, config);
        if (ad == null) ad = createLegacy(context, id, type, config);
        return ad;
    }
}
