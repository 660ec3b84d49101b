/*
 * Ad manager interstitial built on AbstractInterstitial. doLoad sends a PublisherAdRequest whose
 * builder comes from MxAdManager with the type and the header source; optional targeting from
 * fixed keys in the extras bundle is then added to it. load adds two guards before the base reset:
 * it does nothing while a valid ad is held, and it does nothing after an open until the close.
 * isLoading and isLoaded combine the base flags with the SDK's own state.
 */
package com.torvitec.monetize.v2.interstitial2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.MxAdManager;

import java.util.Date;

import org.json.JSONObject;

/**
 * Ad manager interstitial. canRequest blocks a new request while a shown ad has not yet been
 * closed.
 */
public class DfpInterstitial extends AbstractInterstitial implements ConfigListener {

    protected PublisherInterstitialAd dfpAd;
    // Cleared once an ad is loaded, opened or clicked; set again after close or failure.
    private boolean canRequest;
    // Set while an opened ad has not yet been closed.
    private boolean opened;
    protected JSONObject config;
    /**
     * Set by onConfigReady; until then null is passed to the request builder.
     */
    private HeaderSource headerSource;

    public DfpInterstitial(Context context, String s, String type, Bundle extra, JSONObject json) {
        super(context, s, type, extra);
        dfpAd = new PublisherInterstitialAd(context);
        dfpAd.setAdUnitId(s);
        dfpAd.setAdListener(this);
        config = json;
        // Starts true so the first load is not blocked.
        canRequest = true;
    }

    private String getStringExtra(String name) {
        if (extras != null && !TextUtils.isEmpty(name)) {
            // A missing key or a null bundle yields null, and no content URL is set.
            return extras.getString(name, null);
        }
        return null;
    }

    private Date getBirthday() {
        if (extras == null) {
            return null;
        } else {
            try {
                // A missing key gives -1, and any non-positive value means no birthday. Example: 0
                // gives null.
                long val = extras.getLong("key_dfp_interstitial_birthday", -1);
                if (val <= 0) return null;
                return new Date(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void load() {
        // A valid, unexpired ad is kept; no request is made and no listener event follows.
        if (isLoaded()) {
            return;
        }
        // After an open, no new request is made until the ad closes. A loaded ad that expired
        // unshown does not block a new request.
        if (!canRequest && opened) {
            return;
        }
        super.load();
    }

    @Override
    public boolean isLoading() {
        // True while either the base loading flag or the SDK reports a load in progress.
        return super.isLoading() || dfpAd.isLoading();
    }

    @Override
    public JSONObject getConfig() {
        return config;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        canRequest = true;
        opened = false;
    }

    @Override
    public boolean isLoaded() {
        // Both the base state (not disabled, not expired, not loading) and the SDK must agree.
        return super.isLoaded() && dfpAd.isLoaded();
    }

    @Override
    public void doLoad() {
        // Runs only from AbstractInterstitial.load, after the flags are reset and the guards in
        // this class's load have passed.
        dfpAd.loadAd(buildRequest());
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        canRequest = false;
        opened = true;
    }

    public PublisherAdRequest buildRequest() {
        PublisherAdRequest.Builder builder = MxAdManager.getInstance().createNativeBuilder(type, headerSource);
        try {
            if (extras != null) {
                Date date = getBirthday();
                if (date != null) builder.setBirthday(date);
                String url = getStringExtra("key_dfp_interstitial_content_url");
                if (!TextUtils.isEmpty(url)) {
                    builder.setContentUrl(url);
                }
                int gender = getIntExtra("key_dfp_interstitial_gender");
                // A missing gender gives -1 and is skipped.
                if (gender >= 0) builder.setGender(gender);
                // The child-directed flag is always set, and it is false when the key is absent.
                builder.tagForChildDirectedTreatment(getBooleanExtra("key_dfp_interstitial_for_family", false));
                String userId = getStringExtra("key_dfp_interstitial_publisher_provided_id");
                if (!TextUtils.isEmpty(userId)) builder.setPublisherProvidedId(userId);
                String agent = getStringExtra("key_dfp_interstitial_request_agent");
                if (!TextUtils.isEmpty(agent)) builder.setRequestAgent(agent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        canRequest = false;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        canRequest = false;
    }

    @Override
    public void show() {
        try {
            dfpAd.show();
        } catch (Exception e) {

        }
    }

    private int getIntExtra(String name) {
        if (extras != null && !TextUtils.isEmpty(name)) {
            // Returns -1 when the bundle or name is missing, which buildRequest treats as unset.
            return extras.getInt(name, -1);
        }
        return -1;
    }

    private boolean getBooleanExtra(String name, boolean defaultValue) {
        if (extras != null && !TextUtils.isEmpty(name)) {
            return extras.getBoolean(name, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);
        // Runs after the base class forwards the failure, so requests are allowed again for the
        // next load.
        canRequest = true;
    }

    @Override
    public void onConfigReady(HeaderSource source) {
        this.headerSource = source;
    }
}
