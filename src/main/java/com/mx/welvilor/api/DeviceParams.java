/*
 * Builds the device and app parameters sent with API requests, and picks the server address and
 * host key. DeviceParams is a lazily created singleton. Most getters read a device value once,
 * cache it in a field and return "" when it can't be read, so the next call tries again. getParams
 * gathers all of them into a map under keys from EncryptionModes. A SharedPreferences listener
 * keeps the online-debug and data-save flags current; the log flags are read only once, when the
 * instance is built.
 */
package com.mx.welvilor.api;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.analytics.InstallId;
import com.mx.welvilor.preload.ActionReporter;
import com.mx.welvilor.utils.DeviceIdUtils;
import com.mx.welvilor.utils.DeviceRisk;
import com.mx.welvilor.utils.EncryptionModes;
import com.mx.welvilor.utils.OperatorCode;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fields holding null or empty mean "not read yet"; each lazy getter fills its field on the first
 * call that yields a value.
 */
public class DeviceParams implements SharedPreferences.OnSharedPreferenceChangeListener {
    private boolean onlineDebug;
    private boolean dataSave;
    /**
     * Field initializers run once, at construction, and onSharedPreferenceChanged doesn't handle
     * "net_log", "app_log" or "track_log", so changing those preferences later does not change
     * these values.
     */
    private boolean netLogEnabled = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "net_log", false);

    public boolean isNetLogEnabled() {
        return netLogEnabled;
    }

    private boolean appLogEnabled = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "app_log", false);
    private boolean trackLogEnabled = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "track_log", false);

    public boolean isAppLogEnabled() {
        return appLogEnabled;
    }

    public boolean isTrackLogEnabled() {
        return trackLogEnabled;
    }

    private String screenSize;

    private String timeZone;
    private String totalMemory;

    private String density;
    private String model;
    private String cpuCount;
    private String locale;
    private long firstInstallTime;


    private String uuid;
    private String androidId;
    private String channel;
    private String server;
    private String adId;
    private int mcc;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily,
     * and class loading makes that creation happen only once even across threads.
     */
    private static class InstanceHolder {
        private static DeviceParams instance = new DeviceParams();
    }

    /**
     * Registers the listener before reading the two flags, so a change made after this point
     * reaches onSharedPreferenceChanged.
     */
    private DeviceParams() {
        SharedPrefUtils.getPreferences(BaseApp.getAppContext()).
                registerOnSharedPreferenceChangeListener(this);

        onlineDebug = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "online_debug", false);
        dataSave = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "data_save", false);
    }

    public static DeviceParams getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The result follows getServer, so it follows the server cached there.
     */
    public String getServerPublicKey() {
            String hostKey;
            // Only the two production-style servers map to the release host's key. Any other
            // stored server gets the test host's key.
            if ("https://api.example/".equals(getServer())||"https://api-beta.example/".equals(getServer())) {
                hostKey = EncryptionModes.getReleaseHostKey();
            }else {
                hostKey = EncryptionModes.getTestHostKey();
            }
        return hostKey;
    }

    /** The event SDK's host: the event server for the two production-style servers, else the stored server. */
    public String getEventServer() {
        return "https://api.example/".equals(getServer()) || "https://api-beta.example/".equals(getServer())
                ? "https://evt.example/" : getServer();
    }

    /**
     * Once a non-empty server is cached, the "selected_server" preference is never read again, so
     * a server chosen later is not seen until the process restarts.
     */
    public String getServer(){
        if (TextUtils.isEmpty(server)) {
            server = SharedPrefUtils.getString(BaseApp.getAppContext(), "selected_server", "https://api.example/");
        }
        // Covers a stored value that is empty, so callers never get an empty address.
        return !TextUtils.isEmpty(server) ? server : "https://api.example/";
    }

    /**
     * Joins language and country with a hyphen, e.g. "en" and "US" give "en-US". A missing country
     * gives "en-", and if both are missing the result is "-", which is non-empty and is still
     * sent.
     */
    public String getLocale() {
        if (TextUtils.isEmpty(locale)) {
            String country = null;
            String language = null;
            try {
                Locale myLocal = Locale.getDefault();
                country = myLocal.getCountry();
                language = myLocal.getLanguage();
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(country)) {
                country = "";
            }
            if (TextUtils.isEmpty(language)) {
                language = "";
            }
            locale = language + "-" + country;
        }
        return locale;
    }

    public String getTimeZone() {
        if (TextUtils.isEmpty(timeZone)) {
            try {
                TimeZone tz = TimeZone.getDefault();
                timeZone = tz.getID();
            } catch (Exception e) {
            }
        }
        // A failed lookup leaves timeZone null, so the next call tries again.
        return timeZone == null ? "" : timeZone;
    }

    public String getScreenSize() {
        if (TextUtils.isEmpty(screenSize)) {
            try {
                DisplayMetrics display = BaseApp.getAppContext().getResources().getDisplayMetrics();
                // Width then height in pixels, e.g. 1080 and 2340 give "1080x2340".
                screenSize = String.format("%sx%s", display.widthPixels, display.heightPixels);
            } catch (Exception e) {
            }

        }
        return screenSize == null ? "" : screenSize;
    }

    public String getTotalMemory() {
        if (TextUtils.isEmpty(totalMemory)) {
            try {
                ActivityManager am = (ActivityManager) BaseApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                // totalMem is in bytes and is sent as a decimal string.
                totalMemory = String.valueOf(memoryInfo.totalMem);
            } catch (Exception e) {
            }
        }
        return totalMemory == null ? "" : totalMemory;

    }

    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = InstallId.getInstallId(BaseApp.getAppContext());
        }
        // a generated id is returned but not cached
        return TextUtils.isEmpty(channel) ? InstallId.generateId() : channel;
    }

    public String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceIdUtils.getDrmDeviceId();
        }
        return uuid == null ? "" : uuid;
    }

    public String getAdId() {
        if (TextUtils.isEmpty(adId)) {
            try {
                // This call blocks while it fetches the advertising id, so the first getParams
                // call can block too. Any failure is swallowed and gives "", and the fetch is
                // tried again on the next call.
                adId = AdvertisingIdClient.getAdvertisingIdInfo(BaseApp.getAppContext()).getId();
            } catch (Exception e) {
            }
        }
        return adId == null ? "" : adId;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(BaseApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return androidId == null ? "" : androidId;
    }

    public String getVersionCode() {
        // Fixed values, not read from the installed package.
        return String.valueOf(10855);
    }

    public String getVersionName() {
        return "1.3.0";
    }

    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Leaves out entries whose key or value is null or empty, so the request carries no blank
     * fields.
     */
    private static void putIfPresent(Map<String, String> map, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        map.put(key, value);
    }

    /**
     * Builds a new map on each call, in a fixed order. The flag entry is always "1". The
     * online-debug and data-save entries are sent only when true, because false maps to "", which
     * putIfPresent drops. The mcc entry is never empty, so it is always sent. The token is added
     * only for a logged-in user with a non-empty token.
     */
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put(EncryptionModes.flagKey(), "1");
        putIfPresent(map, EncryptionModes.packageNameKey(), BaseApp.getApp().getPackageName());
        putIfPresent(map, EncryptionModes.channelKey(), getChannel());
        putIfPresent(map, EncryptionModes.uuidKey(), getUuid());
        putIfPresent(map, EncryptionModes.adIdKey(), getAdId());
        putIfPresent(map, EncryptionModes.androidIdKey(), getAndroidId());
        putIfPresent(map, EncryptionModes.versionCodeKey(), getVersionCode());
        putIfPresent(map, EncryptionModes.sdkVersionKey(), getSdkVersion());

        putIfPresent(map, EncryptionModes.localeKey(), getLocale());
        putIfPresent(map, EncryptionModes.timeZoneKey(), getTimeZone());
        putIfPresent(map, EncryptionModes.densityKey(), getDensity());
        putIfPresent(map, EncryptionModes.screenSizeKey(), getScreenSize());
        putIfPresent(map, EncryptionModes.cpuCountKey(), getCpuCount());
        putIfPresent(map, EncryptionModes.totalMemoryKey(), getTotalMemory());
        putIfPresent(map, EncryptionModes.languagesKey(), getLanguages());
        // Sends "1" when true; false gives "", so the entry is left out rather than sent as "0".
        putIfPresent(map, EncryptionModes.onlineDebugKey(), isOnlineDebug() ? "1" : "");
        putIfPresent(map, EncryptionModes.dataSaveKey(), isDataSave() ? "1" : "");
        putIfPresent(map, EncryptionModes.clientInfoKey(), ActionReporter.INSTANCE.getLastEncoded());
        putIfPresent(map, EncryptionModes.mccKey(), String.valueOf(getMcc()));
        putIfPresent(map, EncryptionModes.modelKey(), getModel());
        putIfPresent(map, EncryptionModes.riskFlagsKey(), String.valueOf(DeviceRisk.getRiskFlags(BaseApp.getAppContext())));
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken()) ) {
            map.put(EncryptionModes.tokenKey(), userInfo.getToken());
        }

        return map;
    }

    /**
     * Not cached: the preference is read on every call.
     */
    public String getLanguages() {
        return SharedPrefUtils.getString(BaseApp.getAppContext(), "languages");
    }

    public String getCpuCount() {
        if (TextUtils.isEmpty(cpuCount)) {
            // max keeps the count at least 1.
            cpuCount = String.valueOf(Math.max(Runtime.getRuntime().availableProcessors(), 1));
        }

        return cpuCount;
    }

    public String getDensity() {
        if (TextUtils.isEmpty(density)) {
            try {
                density = String.valueOf(BaseApp.getAppContext().getResources().getDisplayMetrics().density);
            } catch (Exception e) {
            }
        }

        return density == null ? "" : density;
    }

    /**
     * Returns the field as it is, with no lookup. getParams drops it while it is null or empty.
     */
    public String getModel() {
        return model;
    }

    public long getFirstInstallTime() {
        // Zero or negative means not read yet. Any Throwable leaves the field unchanged, so the
        // lookup runs again on the next call.
        if (firstInstallTime <= 0) {
            try {
                PackageInfo pf = BaseApp.getAppContext().getPackageManager().getPackageInfo(BaseApp.getAppContext().getPackageName(), PackageManager.GET_PROVIDERS);
                firstInstallTime = pf.firstInstallTime;
            } catch (Throwable ignored) {
            }
        }
        return firstInstallTime;
    }

    /**
     * Compares the effective MCC from getMcc with the constant 404.
     */
    public boolean isUnknownMcc() {
        return getMcc() == 404;
    }

    public int getMcc() {
        // An mcc of 0 counts as unset. The "set_mcc" preference wins over the operator's value,
        // which is used only as that preference's default.
        if(mcc==0){
            mcc = SharedPrefUtils.getInt(BaseApp.getAppContext(), "set_mcc",OperatorCode.getMcc());
        }

        // If both sources give 0, nothing is cached and OperatorCode is asked again, so a later
        // call can still pick up a real value.
        return mcc == 0 ? OperatorCode.getMcc() : mcc;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals("online_debug", key)) {
            onlineDebug = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "online_debug", false);
        }
        if (TextUtils.equals("data_save", key)) {
            dataSave = SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "data_save", false);
        }
    }

    public boolean isOnlineDebug() {
        return onlineDebug;
    }

    public boolean isDataSave() {
        return dataSave;
    }
}
