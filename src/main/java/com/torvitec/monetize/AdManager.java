/*
 * Keeps one process-wide ad manager that builds interstitial managers, video placements and a
 * top-view placement from a JSON config block. A Builder collects the application, request
 * settings, a required callback and named entries, and init swaps in a new instance built from it.
 * The constructor registers the instance with MxAdManager as a releasable. When release is called,
 * it reads the "takatakAdConfig" object and, if that object exists, fills the per-entry managers,
 * hands the shared placement map to AdLoader and creates the top-view placement. getAd and
 * getAdConfig invoke the callback before every lookup.
 */
package com.torvitec.monetize;

import android.app.Application;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import com.torvitec.monetize.v2.AdRequest;
import com.torvitec.monetize.v2.callback.ActionCallback;
import com.torvitec.monetize.v2.internal.AdParser;
import com.torvitec.monetize.v2.interstitial.InterstitialManager;
import com.torvitec.monetize.v2.placement.AdLoader;
import com.torvitec.monetize.v2.placement.AdPlacement;

public class AdManager implements MxAdManager.Releasable {
    private final Builder builder;
    private static AdManager instance;
    /**
     * Static and shared by every instance, so init does not clear it; getAdConfig reads from it
     * and initInAppVideoAds hands it to AdLoader.
     */
    private static Map<String, AdPlacement> adConfigs = new HashMap<>();
    private static AdPlacement topViewAd;
    /**
     * Keys are lowercased with Locale.ENGLISH, so getAd lookups ignore case: an entry "Exit" is
     * found by "EXIT" or "exit".
     */
    private Map<String, InterstitialManager> ads = new HashMap<>();
    private Application application;
    private AdRequest adSettings;
    private JSONObject config;
    private ActionCallback callbackProvider;
    /**
     * Set by init on the replaced instance; volatile so that write is visible to release when
     * release runs on another thread.
     */
    private volatile boolean retired;

    /**
     * The old instance's ads are cleared before the new one is built. If building throws because
     * no callback was set, instance stays the old, already cleared object, which is not retired.
     */
    public static void init(Builder builder) {
        if (instance != null) instance.reset();
        AdManager previous = instance;
        instance = builder.build();
        // Retiring the old instance after the swap makes its registered release return at once, so
        // only the current instance rebuilds ads.
        if (previous != null) previous.retired = true;
    }

    private void clearAds() {
        ads.clear();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Runs the task once the ad SDKs are initialized (see MxAdManager.runTask).
     */
    public void whenInitialized(Runnable task) {
        MxAdManager.getInstance().runTask(task);
    }

    private void initInAppVideoAds() {
        AdLoader.loadAds(application.getApplicationContext(), adConfigs, "inAppVideoAd", config);
    }

    private void initAdsFromConfig() {
        // Entries are visited in the order they were added, and only names present as keys in
        // config get a manager. Two names that differ only in case map to one key, so the later
        // entry replaces the earlier one.
        for (AdConfigEntry entry : builder.entries) {
            if (config.has(entry.name)) {
                InterstitialManager manager = new InterstitialManager(application, entry.name, adSettings, entry.position, MxAdManager.getInstance(), entry.adapter, 3600000, entry.extras);
                ads.put(entry.name.toLowerCase(Locale.ENGLISH), manager);
                manager.loadConfig(config);
            }
        }

    }

    private void initTopViewAd() {

        // optJSONObject returns null when the key is missing, so the placement is created from a
        // null object in that case.
        topViewAd = AdLoader.createPlacement(application.getApplicationContext(), "topViewVideoAd", config.optJSONObject("topViewVideoAd"));
    }


    public InterstitialManager getAd(String adName) {
        // The callback runs on every call, even when no manager matches. A null adName throws from
        // toLowerCase.
        callbackProvider.invoke();
        return ads.get(adName.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void release() {
        // A retired instance ignores release, so a replaced manager never rebuilds its ads.
        if (retired) {
            return;
        }
        MxAdManager aerManager = MxAdManager.getInstance();
        config = aerManager.getAdConfig().optJSONObject("takatakAdConfig");
        // Without the config block nothing is rebuilt, and any managers already in ads stay in
        // place.
        if (config == null) {
            return;
        }
        initAdsFromConfig();
        initInAppVideoAds();
        initTopViewAd();
    }

    private AdManager(Builder builder) {
        this.builder = builder;
        application = builder.application;
        adSettings = builder.settings;
        this.callbackProvider = builder.callbackProvider;
        // The check comes before registration, so an instance that fails here is never added to
        // MxAdManager.
        if (callbackProvider == null)
            throw new IllegalArgumentException("callbackProvider cannot be null please provide the callback");

        MxAdManager.getInstance().addReleasable(this);
    }

    /**
     * Only the per-instance ads map is emptied; the static adConfigs and topViewAd keep their
     * values.
     */
    public void reset() {
        clearAds();
    }

    public static class Builder {
        private Application application;
        private AdRequest settings;
        public ActionCallback callbackProvider;
        private List<AdConfigEntry> entries = new LinkedList<>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setSettings(AdRequest adSettings) {
            this.settings = adSettings;
            return this;
        }

        public Builder addEntry(String name, int position, android.os.Bundle extras, AdParser adapter) {
            entries.add(new AdConfigEntry(name, adapter, position, extras));
            return this;
        }

        public Builder setCallbackProvider(ActionCallback callbackProvider) {
            this.callbackProvider = callbackProvider;
            return this;
        }

        /**
         * Private, so code outside AdManager can only create an instance through init.
         */
        private AdManager build() {
            return new AdManager(this);
        }
    }

    public AdPlacement getTopViewAd() {
        return topViewAd;
    }

    private static class AdConfigEntry extends AdapterInfo {
        @SuppressWarnings("WeakerAccess")
        final int position;
        @SuppressWarnings("WeakerAccess")
        final android.os.Bundle extras;

        @SuppressWarnings("WeakerAccess")
        public AdConfigEntry(String name, AdParser adapter, int position, android.os.Bundle extras) {
            super(name, adapter);
            this.extras = extras;
            this.position = position;
        }
    }

    /**
     * A null or empty trigger becomes "default", and an unknown trigger falls back to the
     * "default" entry. For example, "feed" with no "feed" key returns the value under "default",
     * or null if that key is also absent.
     */
    public AdPlacement getAdConfig(String trigger) {
        callbackProvider.invoke();
        if (TextUtils.isEmpty(trigger)) trigger = "default";
        if (adConfigs.containsKey(trigger))
            return adConfigs.get(trigger);
        else
            return adConfigs.get("default".toLowerCase(Locale.ENGLISH));
    }
}
