/*
 * Sets up the tracking library and supplies the parameters attached to tracked events. init
 * registers CommonParamsProvider as the meta provider. That provider builds device, session, user,
 * package and network fields, starting from the static globalParams cache, and merges a
 * caller-supplied delegate last. initSdk builds the processor chain (Firebase, batch, realtime and
 * an optional extra tracker), then reports activation. setCustomParam stores key/value pairs in
 * the "customParams" preferences. CustomParamsProvider gives those pairs, plus a screen size, to
 * the batch and realtime trackers. setCustomParam depends on initSdk having run, because
 * customProvider is null until then.
 */
package com.mx.welvilor.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.tracking.DataProvider;
import app.tracking.Tracker;
import app.tracking.event.Event;
import app.tracking.firebase.CrashlyticsHandler;
import app.tracking.firebase.FirebaseTracker;
import app.tracking.tracker.BaseTracker;
import app.tracking.tracker.BatchTracker;
import app.tracking.tracker.RealtimeTracker;

import com.mx.welvilor.api.DeviceParams;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Analytics {


    public static Map<String, String> loadCustomParams(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("customParams", Context.MODE_PRIVATE);
        // The raw cast assumes every stored value is a String. setCustomParam only ever writes
        // strings to this file.
        Map<String, String> map = (Map) preferences.getAll();
        if (map == null) {
            map = new HashMap<String, String>();
        }
        return map;
    }


    /**
     * Builds the common parameters for each event on every call. Package, installer, mcc and mnc
     * values are cached in globalParams the first time they are found.
     */
    public static class CommonParamsProvider implements DataProvider {

        private final Context context;

        /**
         * Optional, may be null. Its parameters are merged last, so they replace any common key
         * with the same name.
         */
        private final DataProvider delegate;

        CommonParamsProvider(Context context, DataProvider delegate) {
            this.context = context;
            this.delegate = delegate;
        }

        @Override
        public Map<String, Object> provideParams(Event event) {
            // Starts from a copy of globalParams. Values cached by earlier calls (versionCode,
            // installMarket, mcc, mnc) therefore appear without another lookup, and any other
            // entry put into globalParams goes out with every event.
            Map<String, Object> params = new HashMap(globalParams);
            // SessionTracker returns 1 here until a session id has been stored.
            params.put("sid", SessionTracker.getSessionId());

            DeviceParams deviceParams = DeviceParams.getInstance();
            params.put("androidID", deviceParams.getAndroidId());
            params.put("advertiseID", deviceParams.getAdId());
            params.put("wID", deviceParams.getUuid());
            // The "wID" key carries the uuid from DeviceParams, and the "uuid" key carries its
            // channel value.
            params.put("uuid", deviceParams.getChannel());
            UserInfo userInfo = UserManager.getUserInfo();
            // A user id is added only when there is a user with a non-empty token.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {

                params.put("userid", userInfo.getId());
            }
            params.put("locale", deviceParams.getLocale());
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("osName", "Android");
            params.put("model", Build.MODEL);
            params.put("manufacturer", Build.MANUFACTURER);

            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                params.put("packageName", packageName);
            }

            try {
                // The package lookup runs only while globalParams lacks versionCode. A successful
                // pass caches all four fields, so later events skip PackageManager. If
                // getPackageInfo throws, nothing is cached and the next event tries again.
                if (params.get("versionCode") == null) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
                    params.put("versionCode", String.valueOf(packageInfo.versionCode));
                    globalParams.put("versionCode", String.valueOf(packageInfo.versionCode));
                    params.put("versionName", packageInfo.versionName);
                    globalParams.put("versionName", packageInfo.versionName);
                    params.put("lastUpdateTime", String.valueOf(packageInfo.lastUpdateTime));
                    globalParams.put("lastUpdateTime", String.valueOf(packageInfo.lastUpdateTime));
                    params.put("firstInstallTime", String.valueOf(packageInfo.firstInstallTime));
                    globalParams.put("firstInstallTime", String.valueOf(packageInfo.firstInstallTime));
                }
            } catch (Exception e) {

            }
            try {
                // Same caching pattern: the installer is looked up once and then read from
                // globalParams.
                if (params.get("installMarket") == null) {
                    String installer = getInstallerName(context);
                    params.put("installMarket", installer);
                    globalParams.put("installMarket", installer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Configuration.mcc is 0 when the code is undefined, so "0" can be cached. Because
            // globalParams is static, a cached value then stays for the rest of the process.
            if (params.get("mcc") == null) {
                try {
                    String mcc = String.valueOf(context.getResources().getConfiguration().mcc);
                    params.put("mcc", mcc);
                    globalParams.put("mcc", mcc);
                } catch (Exception e) {

                }
            }
            if (params.get("mnc") == null) {

                try {
                    String mnc = String.valueOf(context.getResources().getConfiguration().mnc);
                    params.put("mnc", mnc);
                    globalParams.put("mnc", mnc);
                } catch (Exception e) {

                }
            }

            try {
                // getActiveNetworkInfo returns null when there is no active network. The resulting
                // exception is caught, so both network keys are left out rather than failing the
                // event.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                String netType = cm.getActiveNetworkInfo().getTypeName();
                if (!TextUtils.isEmpty(netType)) {
                    params.put("networkType", netType);
                }
                String netSubType = cm.getActiveNetworkInfo().getSubtypeName();
                if (!TextUtils.isEmpty(netSubType)) {
                    params.put("networkSubType", netSubType);
                }

            } catch (Exception e) {
                //ignore
            }
            // Merged after everything above, so a delegate can replace any common value for this
            // event only; globalParams is not touched.
            if (delegate != null) {
                Map<String, Object> custom = delegate.provideParams(event);
                if (custom != null && !custom.isEmpty()) {
                    params.putAll(custom);
                }
            }

            return params;
        }

        /**
         * Maps a null or empty installer name to "unknown".
         */
        private static String getInstallerName(Context context) {
            String installerPackageName =
                    context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (TextUtils.isEmpty(installerPackageName)) {
                installerPackageName = "unknown";
            }
            return installerPackageName;
        }
    }

    /**
     * Serves the custom parameters stored by setCustomParam, plus "screenSize", to the batch and
     * realtime trackers. The map is synchronized so setParam and provideParams can run on
     * different threads.
     */
    public static class CustomParamsProvider implements DataProvider {

        private Context context;
        private final Map<String, String> params;

        /**
         * Set on the first provideParams call. Stored preferences are loaded only then, and only
         * if setParam has not already put entries into the map.
         */
        private boolean initialized;

        private String screenSize;


        public CustomParamsProvider(Context context) {
            this.context = context;
            params = Collections.synchronizedMap(new HashMap<String, String>());
        }

        /**
         * An empty or null value removes the key, which mirrors how setCustomParam removes it from
         * preferences.
         */
        public void setParam(String key, String value) {
            synchronized (params) {
                if (TextUtils.isEmpty(value)) {
                    params.remove(key);
                } else {
                    params.put(key, value);
                }
            }
        }

        @Override
        public Map<String, Object> provideParams(Event event) {
            if (!initialized) {
                initialized = true;
                if (params.isEmpty()) {
                    params.putAll(loadCustomParams(context));
                }
            }
            // The copy is made while holding the map's lock, because iterating a
            // Collections.synchronizedMap requires manual synchronization. Without the lock, a
            // concurrent setParam could break the putAll.
            HashMap<String, Object> result = new HashMap<>();
            synchronized (params) {
                result.putAll(params);
            }
            // screenSize is computed once and added to every result.
            if (TextUtils.isEmpty(screenSize)) {
                screenSize = getScreenSize(context);
            }
            result.put("screenSize", screenSize);
            return result;
        }
    }

    /**
     * Width comes first, in pixels, for example "1080x2400". Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return String.format(Locale.US, "%dx%d", dm.widthPixels, dm.heightPixels);
    }

    /**
     * Shared cache that every CommonParamsProvider call copies. ConcurrentHashMap rejects null
     * keys and null values, so a null put throws.
     */
    public static Map<String, Object> globalParams = new ConcurrentHashMap<>();


    /**
     * Registers the common-parameter provider and starts the tracker with crash reporting turned
     * off. debug is passed straight through.
     */
    public static void init(Application app, DataProvider metaProvider, boolean debug) {
        DataProvider commonParamsProvider = new CommonParamsProvider(app, metaProvider);
        Tracker.Setup setup = new Tracker.Setup();
        setup.setApplication(app);
        setup.setMetaProvider(commonParamsProvider);
        setup.setDebug(debug);
        setup.setReportCrashes(false);
        setup.start();

    }

    /**
     * Null until initSdk runs; setCustomParam dereferences it.
     */
    private static CustomParamsProvider customProvider;

    /**
     * The one customProvider instance is given to both the batch and the realtime tracker, so a
     * setCustomParam call reaches both. Batch settings: 100 events per batch, a 1000 ms timeout, a
     * minimum of 15 * 1024 = 15360 and a maximum of 50 * 1024 = 51200. HTTP 400 responses are
     * counted as success. In debug mode Firebase runs dry and the realtime tracker is in debug.
     */
    public static void initSdk(Application app, boolean debug, String batchUrl, String realtimeUrl, String sign, BaseTracker.Builder tracker) {
        Tracker.Builder primaryBuilderWrapper = new Tracker.Builder();
        primaryBuilderWrapper.setHandler(new CrashlyticsHandler());
        FirebaseTracker.Builder firebaseTrackerBuilder = new FirebaseTracker.Builder();
        firebaseTrackerBuilder.setContext(app);
        firebaseTrackerBuilder.setDryRun(debug);
        primaryBuilderWrapper.addProcessor(firebaseTrackerBuilder);
        customProvider = new CustomParamsProvider(app);
        BatchTracker.Builder batchTrackerBuilder = new BatchTracker.Builder();
        batchTrackerBuilder.setApplication(app);
        batchTrackerBuilder.setTimeoutMillis(1000);
        batchTrackerBuilder.setServerUrl(batchUrl);
        batchTrackerBuilder.setBatchCount(100);
        batchTrackerBuilder.setMinBatchSize(15 * 1024);
        batchTrackerBuilder.setMaxBatchBytes(50 * 1024);
        batchTrackerBuilder.setGzip(true);
        batchTrackerBuilder.setExtraParamsProvider(customProvider);
        batchTrackerBuilder.setTreat400AsSuccess(true);
        batchTrackerBuilder.setRsaKey(sign);
        batchTrackerBuilder.setSkipLegacyReport(true);
        primaryBuilderWrapper.addProcessor(batchTrackerBuilder);

        RealtimeTracker.Builder realtime = new RealtimeTracker.Builder();
        realtime.setApplication(app);
        realtime.setServerUrl(realtimeUrl);
        realtime.setGzip(true);
        realtime.setExtraParamsProvider(customProvider);
        realtime.setDebug(debug);
        realtime.setRsaKey(sign);
        primaryBuilderWrapper.addProcessor(realtime);

        if (tracker != null) {
            primaryBuilderWrapper.addProcessor(tracker);

        }
        // Activation is reported only after build, once every processor has been added.
        primaryBuilderWrapper.build();
        ActivationReporter.reportActivation(app);


    }

    /**
     * Writes the preference first, then updates the live provider. If initSdk has not run,
     * customProvider is null and this throws NullPointerException after the preference has already
     * changed.
     */
    public static void setCustomParam(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("customParams", Context.MODE_PRIVATE);

        if (TextUtils.isEmpty(value)) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
        customProvider.setParam(key, value);
    }

}
