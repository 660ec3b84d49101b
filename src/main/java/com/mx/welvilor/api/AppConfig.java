/*
 * Keeps one process-wide parsed server configuration and answers feature flags and numeric
 * settings from it, falling back to fixed defaults when it is missing. updateConfig either stores
 * fresh JSON in shared preferences and notifies registered listeners, or, given empty input,
 * reloads the last stored JSON without notifying. Most getters call ensureConfigLoaded first, so
 * the first read restores the stored copy lazily. Promotion display counts live in shared
 * preferences under "promotion_<name>" keys: isPromotionValid reads them and
 * incrementPromotionCount bumps them.
 */
package com.mx.welvilor.api;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.ConfigBean;
import com.mx.welvilor.module.NearByCityBean;
import com.mx.welvilor.utils.SharedPrefUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppConfig {

    /**
     * Listeners are notified in registration order. Adding the same listener twice keeps one
     * entry, and each stays registered until removeListener is called.
     */
    private static final Set<ConfigListener> listeners = new LinkedHashSet<>();
    /**
     * Null until the first updateConfig or lazy load. Every getter treats null as "use the
     * default".
     */
    private static ConfigBean config;

    public static void addListener(ConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Both branches end by reparsing into config. Only a non-empty argument is persisted and
     * announced.
     */
    public static void updateConfig(String configJson) {
        boolean needNotifyConfigUpdate = true;
        // Null or empty input means "reload what was saved last", which is the path
        // ensureConfigLoaded relies on.
        if (TextUtils.isEmpty(configJson)) {
            needNotifyConfigUpdate = false;
            configJson = SharedPrefUtils.getString(BaseApp.getAppContext(), "key_app_config");
        } else {
            SharedPrefUtils.putString(BaseApp.getAppContext(), "key_app_config", configJson);
        }

        config = ConfigBean.from(configJson);

        // Only new server JSON fires callbacks. A lazy reload from preferences never does, so
        // listeners are not called from inside a getter.
        if (needNotifyConfigUpdate) {
            for (ConfigListener listener : listeners) {
                if (listener != null) {
                    listener.onConfigUpdated();
                }
            }
        }
    }

    public static String getHashTagCharSet() {
        ensureConfigLoaded();
        String charSet = config != null ? config.getHashTagCharSet() : null;
        // Used when the config has no character set or an empty one.
        return TextUtils.isEmpty(charSet)
                ? "\u201c\u201d\u2018\u2019!\uff01&#{}\u300c\u300d\u3010\u3011\\[\\]<>\u300a\u300b\uff08\uff09()\u3002.$\u20ac\u00a5/:\uff1a,\uff0c\u3001^\u2026+=\u2016`\ufe49*;\uff1b\u2192\uff0a%\\\\\u2014\\-@\u00b7'\uff1f? \\n\"|"
            : charSet;
    }

    public static int getInviteSucAward() {
        ensureConfigLoaded();
        ConfigBean.InviteConfig inviteConfig = config != null ? config.getInviteConfig() : null;
        // Defaults to 1 when no invite section was parsed.
        return inviteConfig != null ? inviteConfig.getInviteSucAward() : 1;
    }

    public static int getInviteVideoSucAward() {
        ensureConfigLoaded();
        ConfigBean.InviteConfig inviteConfig = config != null ? config.getInviteConfig() : null;
        return inviteConfig != null ? inviteConfig.getInviteVideoSucAward() : 1;
    }

    public static int getNearbyCityInterval() {
        ensureConfigLoaded();
        // -1 is returned when no config is loaded, as in the other interval getters.
        return config != null ? config.getNearbyCityInterval() : -1;
    }

    public static String getNearbyCityList() {
        ensureConfigLoaded();
        return config != null ? config.getNearbyCityList() : "";
    }

    public static NearByCityBean getNearbyDefaultCity() {
        ensureConfigLoaded();
        return config != null ? config.getNearbyDefaultCity() : null;
    }

    public static int getContactUploadInterval() {
        ensureConfigLoaded();
        return config != null ? config.getContactUploadInterval() : -1;
    }

    public static int getPopupsTimeInterval() {
        ensureConfigLoaded();
        return config != null ? config.getPopupsTimeInterval() : -1;
    }

    public static ConfigBean.Promotion getPromotion() {
        ensureConfigLoaded();
        return config != null ? config.getPromotion() : null;
    }

    public static String[] getSmsWhitelist() {
        ensureConfigLoaded();
        String[] whitelist = config != null ? config.getSmsWhitelist() : null;
        // A missing or zero-length list falls back to ConfigBean.DEFAULT_SMS_WHITELIST.
        return whitelist == null || whitelist.length == 0 ? ConfigBean.DEFAULT_SMS_WHITELIST : whitelist;
    }

    public static String getAppDownloadUrl() {
        ensureConfigLoaded();
        String downloadUrl = config != null ? config.getTakDownloadUrl() : null;
        // URLUtil.isNetworkUrl is false for null or non-http(s) values, so those get the built-in
        // fallback address.
        return !URLUtil.isNetworkUrl(downloadUrl) ? "https://download.example/app" : downloadUrl;
    }

    public static int getWatchVideoAwardTimes() {
        ensureConfigLoaded();
        int awardTimes = config != null ? config.getWatchVideoAwardTimes() : 100;
        // Non-positive values from the config, such as 0 or -5, are replaced by 100, the same as
        // when no config exists.
        return awardTimes > 0 ? awardTimes : 100;
    }

    /**
     * Calls updateConfig(null), which reads the stored JSON. If parsing still leaves config null,
     * each later getter repeats the preferences read.
     */
    private static void ensureConfigLoaded() {
        if (config == null) {
            // update config cache from SharedPreference.
            updateConfig(null);
        }
    }

    public static boolean isAnonUserOpen() {
        ensureConfigLoaded();
        // With no config this returns true, the opposite default to isCashOpen and isNearbyOpen.
        return config == null || config.isAnonUserOpen();
    }

    public static boolean isDynamicCoverOpen() {
        ensureConfigLoaded();
        return config == null || config.isDynamicCoverOpen();
    }


    public static boolean isLangOptionsEnable() {
        // An unknown MCC forces the option on without touching the config.
        if (DeviceParams.getInstance().isUnknownMcc()) {
            return true;
        }

        ensureConfigLoaded();
        return config != null && config.isLangOptionsEnable();
    }

    public static boolean isNearbyOpen() {
        if (DeviceParams.getInstance().isUnknownMcc()) {
            return true;
        }
        ensureConfigLoaded();
        return config != null && config.isNearbyOpen();
    }

    public static boolean isPromotionValid() {
        ensureConfigLoaded();
        ConfigBean.Promotion promotion = config != null ? config.getPromotion() : null;
        if (promotion != null
                && !TextUtils.isEmpty(promotion.getImage())
                && !TextUtils.isEmpty(promotion.getUrl())) {
            long start = promotion.getStart();
            // Start and end are in seconds and server time is in milliseconds, hence the *1000.
            // For example, start=100 hides the promotion until server time reaches 100000 ms. A
            // value of 0 or less means no bound.
            if (start > 0 && start * 1000 > HttpClient.getServerTime()) {
                return false;
            }

            long end = promotion.getEnd();
            if (end > 0 && end * 1000 < HttpClient.getServerTime()) {
                return false;
            }

            // everything is true, but the promotion shown count must be checked.
            String promotionKey = String.format("promotion_%s", promotion.getName());
            // For example, with getTimes()=3 and a stored count of 2, the check 2 < 3 returns
            // true. After incrementPromotionCount reaches 3, it returns false.
            return SharedPrefUtils.getInt(BaseApp.getAppContext(), promotionKey, 0) < promotion.getTimes();
        }
        return false;
    }

    public static boolean isRegionSelectionEnable() {
        if (DeviceParams.getInstance().isUnknownMcc()) {
            return true;
        }
        ensureConfigLoaded();
        return config != null && config.isRegionSelectionEnable();
    }

    public static boolean isCashOpen() {
        ensureConfigLoaded();
        return config != null && config.isOpenCash();
    }

    public static boolean isInviteOpen() {
        ensureConfigLoaded();
        ConfigBean.InviteConfig inviteConfig = config != null ? config.getInviteConfig() : null;
        return inviteConfig != null && inviteConfig.isOpen();
    }

    public static boolean isDynamicCoverShown() {
        // Read from preferences with a default of true, independent of the server config and of
        // isDynamicCoverOpen.
        return SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "show_dynamic_cover", true);
    }

    public static ConfigBean.SingleTest[] getAbGroup(){
        ensureConfigLoaded();
        return config != null ? config.getAbGroup() : null;
    }

    public static int getPromotionShownCount(String promotionName) {
        String key = String.format("promotion_%s", promotionName);
        return SharedPrefUtils.getInt(BaseApp.getAppContext(), key, 0);
    }

    /**
     * Increments the same "promotion_<name>" counter that isPromotionValid compares against
     * promotion.getTimes().
     */
    public static void incrementPromotionCount(String promotionName) {
        String key = String.format("promotion_%s", promotionName);
        int count = SharedPrefUtils.getInt(BaseApp.getAppContext(), key, 0);
        SharedPrefUtils.putInt(BaseApp.getAppContext(), key, count + 1);
    }

    public static int getContactTimeInterval(){
        ensureConfigLoaded();
        return config != null ? config.getContactTimeInterval() : -1;
    }

    public static String getInviteUrl(){
        ensureConfigLoaded();
        ConfigBean.InviteConfig inviteConfig = config != null ? config.getInviteConfig() : null;
        return inviteConfig != null ? inviteConfig.getInviteUrl() : null;
    }

    /**
     * Called synchronously, on the thread that passed new JSON to updateConfig.
     */
    public interface ConfigListener {
        void onConfigUpdated();
    }
}
