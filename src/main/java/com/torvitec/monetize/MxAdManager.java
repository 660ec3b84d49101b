/*
 * Loads a JSON ad configuration, applies it to the ad SDKs and builds the placement objects that
 * ad slots look up by name, all held in one process-wide singleton that Builder.build configures.
 * load and init first read the copy saved in SharedPreferences. They then start ServerConfigTask
 * on the executor when the app version changed or the saved config expired. A failed fetch with
 * nothing applied falls back to DefaultConfigTask and the bundled config. The first config to
 * arrive is applied at once by applyConfig; later changed configs wait in pendingConfig until
 * maybeRefreshConfig swaps them in during getSingleNative or invoke.
 */
package com.torvitec.monetize;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;

import app.ads.util.AdUtils;
import app.ads.util.JsonUtils;
import app.ads.util.StreamUtils;
import app.log.AppLogger;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdConfigTransformer;
import com.torvitec.monetize.v2.AdRequest;
import com.torvitec.monetize.v2.AdStrategy;
import com.torvitec.monetize.v2.callback.ActionCallback;
import com.torvitec.monetize.v2.banner.BannerConfig;
import com.torvitec.monetize.v2.banner.BannerDelegate;
import com.torvitec.monetize.v2.cache.AdCache;
import com.torvitec.monetize.v2.interstitial.InterstitialAdPresenter;
import com.torvitec.monetize.v2.interstitial.InterstitialManager;
import com.torvitec.monetize.v2.interstitial.InterstitialPolicy;
import com.torvitec.monetize.v2.interstitial.InterstitialProvider;
import com.torvitec.monetize.v2.internal.AdParser;
import com.torvitec.monetize.v2.panel.AdFactory;
import com.torvitec.monetize.v2.panel.PanelConfig;
import com.torvitec.monetize.v2.panel.PanelNativePlacement;
import com.torvitec.monetize.v2.panel.PlacementRegistry;
import com.torvitec.monetize.v2.admob.NativeAdFactory;
import com.torvitec.monetize.v2.resolution.ResolutionConfig;
import com.torvitec.monetize.v2.roll.BasicRollConfig;
import com.torvitec.monetize.v2.roll.DaiRollManager;
import com.torvitec.monetize.v2.roll.VideoRollConfig;
import com.torvitec.monetize.v2.roll.config.RollConfigLoader;
import com.torvitec.monetize.v2.rewarded.DfpRewardedVideoProvider;
import com.torvitec.monetize.v2.rewarded.RewardedAdFactory;
import com.torvitec.monetize.v2.rewarded.RewardedAdInfo;
import com.torvitec.monetize.v2.rewarded.RewardedConfigLoader;
import com.torvitec.monetize.v2.track.AdEventListener;
import com.torvitec.monetize.v2.usage.UsageConfig;
import com.torvitec.monetize.v2.utils.CsvUtils;
import com.torvitec.monetize.v2.utils.TargetingStore;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden createBanner, createNative and invoke are what placement objects reach through
 * these interfaces, and this instance is passed as the callback to every manager created in
 * applyBuilder and parseUsageConfigs.
 */
public class MxAdManager implements AdFactory, BannerDelegate, ActionCallback {
    private static final String TAG = "b";
    /**
     * Mirrors the mute flag of the last applied config (default true) and is passed to setMuted on
     * each apply.
     */
    public static boolean muteAds = true;

    /**
     * Static, yet written by applyBuilder through the instance; when true, init, load,
     * maybeRefreshConfig and initAdSdks return early, so no config gets loaded and tasks given to
     * runTask stay queued.
     */
    private static boolean disabled;
    /**
     * Set by Builder.build before applyBuilder runs; the config tasks call onConfigLoaded and
     * onConfigUpdated on it from onPostExecute.
     */
    public static AdListener listener;

    public static int adRemoveDelayMillis = 400;
    /**
     * Last mute state handed to MobileAds; applyMuteVolume compares against it to skip repeated
     * calls.
     */
    private boolean lastMuted = false;
    /**
     * Set by the first applyConfig from the result of initAdSdks and never reset afterwards.
     */
    private boolean initialized;
    /**
     * Runs ServerConfigTask and DefaultConfigTask; applyBuilder uses
     * AsyncTask.THREAD_POOL_EXECUTOR when the builder gives none.
     */
    private Executor executor;
    private Application application;
    private int defaultConfigResId;
    private String defaultConfigJson;
    /**
     * Milliseconds read from nativeTimeToRefreshMS in each applied config, 1500 when the key is
     * absent; exposed through getNativeRefreshMs.
     */
    private int nativeRefreshMs = 1500;
    private AdEventListener trackingManager;
    private Context context;
    /**
     * The config currently applied; null until the first applyConfig, and init and load use that
     * null to choose between first-time loading and a refresh check.
     */
    private JSONObject adConfig;
    private String appKey;
    private BundleSource adTargeting;
    private Set<String> testDevices = new HashSet<>();
    /**
     * Builder banner slots keyed by lower-cased name; each BannerConfig re-parses every applied
     * config.
     */
    private Map<String, BannerConfig> interstitialMap = new HashMap<>();
    /**
     * Presenters for the builder's native-roll slots, keyed by lower-cased name and sharing their
     * InterstitialPolicy with nativeRollMap.
     */
    private Map<String, InterstitialAdPresenter> bannerMap = new HashMap<>();
    /**
     * Managers for the builder's native slots; each reloads the whole root config on every apply.
     */
    private Map<String, InterstitialManager> nativeMap = new HashMap<>();
    /**
     * Policies of the native-roll slots, reloaded from each applied config.
     */
    private Map<String, InterstitialPolicy> nativeRollMap = new HashMap<>();
    /**
     * Single-native placements declared in the builder; getSingleNative checks them before the
     * config-derived singleNativeMapV2.
     */
    private Map<String, PanelNativePlacement> singleNativeMap = new HashMap<>();
    private Class<? extends MediationExtrasReceiver> mediationClass;
    private String dcn;
    private String serverUrl;
    /**
     * Tray registries from the root ottTrayNative object, keyed by tray name and cleared on each
     * apply.
     */
    private Map<String, PlacementRegistry> ottTrayMap = new HashMap<>();
    /**
     * Keyed by name plus type in lower case, so "home" under banner becomes "homebanner"; cleared
     * by parseOttAdConfig.
     */
    private Map<String, PanelNativePlacement> ottSingleMap = new HashMap<>();
    /**
     * Same keying as ottSingleMap but filled from gamesAdConfig; cleared on every apply.
     */
    private Map<String, PanelNativePlacement> gamesSingleMap = new HashMap<>();
    /**
     * Kept from the previous config when gamesAdConfig is absent, because only
     * parseGamesTrayNative clears it.
     */
    private Map<String, PlacementRegistry> gamesTrayMap = new HashMap<>();
    /**
     * Filled from gaanaAdConfig's trayNative groups and its betweenPlaylist slot, and cleared on
     * every apply by clearNativeMaps.
     */
    private Map<String, PlacementRegistry> trayNativeMap = new HashMap<>();
    /**
     * Single natives under gaanaAdConfig whose enable flag is "1", keyed by lower-cased name.
     */
    private Map<String, PanelNativePlacement> enabledNativeMap = new HashMap<>();
    /**
     * Builder-declared list managers; updateNativeListConfig feeds them gaanaAdConfig rather than
     * the root config.
     */
    private Map<String, InterstitialManager> nativeListMap = new HashMap<>();
    /**
     * Config-derived single natives, cleared and rebuilt on each apply.
     */
    private Map<String, PanelNativePlacement> singleNativeMapV2 = new HashMap<>();
    private Map<String, PanelConfig> panelMap = new HashMap<>();
    /**
     * UsageConfig entries keyed "type_slot" by parseUsageConfigs.
     */
    private Map<String, UsageConfig> rollMap = new HashMap<>();
    private AdConfigTransformer adPlacementHelper;
    /**
     * Builder ad types whose slot objects parseUsageConfigs turns into managers.
     */
    private List<ListSlotConfig> adTypeList;
    /**
     * Request factory handed to every placement manager; it routes each ad unit through
     * buildAdRequest.
     */
    private AdRequest adCallback;
    private String appId;
    private AdStrategy adStrategy;
    private AdLoadCallback adMobListener;
    private String serverConfigUrl;
    /**
     * Objects waiting for the first releasing applyConfig; emptied by notifyReleasables.
     */
    private Set<Releasable> releasables = new HashSet<>();
    /**
     * Tasks queued by runTask before initialization; guarded by its own monitor and drained by
     * runInitTasks.
     */
    private final List<Runnable> initTasks = new ArrayList<>();
    private Set<WeakReference<Releasable>> weakReleasables = new HashSet<>();
    private ConfigProvider configProvider;
    /**
     * Stored from the builder and only read back through getConfigTimeoutMs in this class.
     */
    private long configTimeoutMs;
    /**
     * Reruns init with the stored context; init itself returns at once when a config is applied or
     * both config tasks are set.
     */
    private Runnable timeoutCallback = new Runnable() {
        @Override
        public void run() {
            if (MxAdManager.this.context == null) {
                return;
            }
            MxAdManager.this.init(MxAdManager.this.context);
        }
    };
    private DefaultConfigTask defaultConfigTask;
    private ServerConfigTask serverConfigTask;
    /**
     * Newest fetched config while another is applied; maybeRefreshConfig swaps it in once it
     * differs in version and is non-empty.
     */
    private JSONObject pendingConfig;
    /**
     * House-ad config from the last server fetch, merged into the bundled default when
     * DefaultConfigTask runs.
     */
    private JSONObject serverConfigPrev;
    private Handler handler = new Handler(Looper.getMainLooper());
    private DaiRollManager daiRollManager;
    /**
     * From enableThirdPartySdk (default true); when false, initAdSdks skips SDK setup, and
     * applyMuteVolume and test-device registration do nothing.
     */
    private boolean thirdPartySdkEnabled;
    /**
     * Cleared and reloaded from each config by parseDefaultSlots using the builder's default slot
     * settings.
     */
    private RollConfigLoader gaanaRoll = new RollConfigLoader();
    private Map<String, PanelNativePlacement> videoBottomMap = new HashMap<>();
    /**
     * Replaced only when a config carries offlineAdsConfigV2; otherwise the previous value stays.
     */
    private ResolutionConfig offlineAds;
    /**
     * Passed to BasicRollConfig.parseAll on each apply.
     */
    private Set<String> testDeviceSet = new HashSet<>();
    /**
     * Passed to VideoRollConfig.parseAll when a config has gaanaAdConfig.
     */
    private Set<String> gaanaPlaylistSet = new HashSet<>();
    /**
     * Created once the config contains an object under gamesKey, then updated by every later
     * config, even one without that key.
     */
    private PanelNativePlacement gamesSlot = null;
    private String gamesKey = null;
    private ListSlotConfig defaultSlots;

    private MxAdManager() {

    }

    /**
     * Builds one PlacementRegistry per enabled tray of gaanaAdConfig's trayNative object into
     * trayNativeMap, using the same grid rules as parseTrayGroups.
     */
    private void parseTrayNative(JSONObject jsonObject) {
        JSONObject trayNativeObj = jsonObject.optJSONObject("trayNative");
        if (trayNativeObj != null) {
            Iterator<String> iterator = trayNativeObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject config = trayNativeObj.optJSONObject(key);
                if (config != null && "1".equals(config.optString("enable"))) {
                    PlacementRegistry registry = new PlacementRegistry();
                    JSONArray rowIndex = config.optJSONArray("rowIndex");
                    JSONArray colIndex = config.optJSONArray("colIndex");
                    boolean multipleKey = config.optBoolean("multipleKey");
                    // preloadCount defaults to 1 and is set even when rowIndex is absent, in which
                    // case the registry is stored with no rows.
                    int preloadCount = config.optInt("preloadCount", 1);
                    registry.onCountChanged(preloadCount);
                    if (rowIndex != null) {
                        ArrayList<Integer> rowList = new ArrayList<>();
                        SparseArray<List<Integer>> colMap = new SparseArray<>();
                        for (int index = 0; index < rowIndex.length(); index++) {
                            int row = rowIndex.optInt(index, 1) - 1;
                            int col = colIndex != null ? colIndex.optInt(index, 1) - 1 : 0;
                            // Entries below 1 in either array turn negative and are dropped; a
                            // missing colIndex puts every slot in column 0.
                            if (row >= 0 && col >= 0) {
                                String slotKey = buildSlotKey(key, row, col);

                                rowList.add(row);
                                List<Integer> colList = colMap.get(row);
                                if (colList == null) {
                                    colList = new ArrayList<>();
                                    colMap.put(row, colList);
                                }
                                colList.add(col);
                                // Sorting after each add keeps the column list ascending and
                                // unique, so a repeated (row, col) pair appears once.
                                sortAndDedupe(colList);

                                // A repeated pair reuses the placement already registered under
                                // key_row_col instead of creating another.
                                if (registry.getPlacements().get(slotKey) == null) {
                                    PanelNativePlacement slot = new PanelNativePlacement(application, key, AdParser.DEFAULT);
                                    // With multipleKey each cell gets its own unique id; without
                                    // it the placement keeps only the tray name it was built with.
                                    if (multipleKey) {
                                        slot.setUniqueId(slotKey);
                                    }
                                    registry.getPlacements().put(slotKey, slot);
                                    // The placement is given the whole trayNative object, not just
                                    // this tray's entry.
                                    slot.onConfigUpdated(trayNativeObj);
                                }
                            }
                        }
                        sortAndDedupe(rowList);
                        registry.onIdsUpdated(rowList);
                        registry.onSlotsUpdated(colMap);
                    }
                    trayNativeMap.put(key, registry);
                }
            }
        }
    }

    /**
     * Swaps in pendingConfig lazily on the caller's thread and returns true only when it did.
     * Passing false keeps the Releasable sets untouched, and AdCache.removeUselessAds then runs
     * against the cache after the new config is in place.
     */
    private boolean maybeRefreshConfig() {
        if (disabled) {
            return false;
        }
        if (!initialized) {
            return false;
        }
        if (shouldReloadConfig()) {
            applyConfig(pendingConfig, false);
            AdCache.getInstance().removeUselessAds();
            return true;
        }
        return false;
    }

    private void clearNativeMaps() {
        trayNativeMap.clear();
        enabledNativeMap.clear();
    }

    public static AdListener getJsonConfigListener() {
        return listener;
    }

    /**
     * Created eagerly at class load; Builder.build configures this same object, so every caller
     * shares one manager.
     */
    private static MxAdManager instance = new MxAdManager();

    public static MxAdManager getInstance() {
        return instance;
    }

    /**
     * Fills ottSingleMap from the masthead, banner and nativelist sub-objects; in this class it is
     * called only from parseOttAdConfig, after the map is cleared.
     */
    private void parseSingleNative(JSONObject jsonObject) {
        JSONObject singleNativeObj = jsonObject.optJSONObject("singleNative");
        if (singleNativeObj != null) {
            int maxPreloadForStartupCount = singleNativeObj.optInt("maxPreloadForStartupCount", 3);
            parseNamedNatives(singleNativeObj, "Masthead", ottSingleMap);
            parseNamedNatives(singleNativeObj, "Banner", ottSingleMap);
            parseNamedNatives(singleNativeObj, "NativeList", ottSingleMap);
        }
    }

    /**
     * Checks identity first, then the AdCache version comparison, then non-emptiness, so a pending
     * config with the same version as the current one, or an empty one, is never applied.
     */
    private boolean shouldReloadConfig() {
        if (adConfig == pendingConfig) {
            return false;
        }
        if (AdCache.isSameVersion(adConfig, pendingConfig)) {
            return false;
        }
        if (JsonUtils.isNonEmpty(pendingConfig)) {
            return true;
        }
        return false;
    }

    /**
     * Keys are lower-cased so lookups ignore case; when two keys differ only in case, whichever
     * the iterator yields first is kept. Each PanelConfig loads from the whole panelList object.
     */
    private void parsePanelList(JSONObject jsonObject) {
        panelMap.clear();
        JSONObject panelList = jsonObject.optJSONObject("panelList");
        if (panelList != null) {
            Iterator<String> keys = panelList.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (TextUtils.isEmpty(next)) {
                    continue;
                }
                String key = next.toLowerCase(Locale.ENGLISH);
                if (panelMap.get(key) != null) {
                    continue;
                }
                PanelConfig config = new PanelConfig(application, next, AdParser.DEFAULT);
                config.load(panelList);
                panelMap.put(key, config);
            }
        }

    }

    /**
     * True only while both task fields are set at once; init and load return early in that case.
     */
    private boolean hasPendingConfigTasks() {
        return serverConfigTask != null && defaultConfigTask != null;
    }

    /**
     * Rebuilds videoBottomMap on each apply; empty keys and non-object values are skipped, and
     * each placement reads the whole videoPlayerBottomLandscape object.
     */
    private void parseVideoBottomLandscape(JSONObject jsonObject) {
        videoBottomMap.clear();
        JSONObject bottomLandscapeObj = jsonObject.optJSONObject("videoPlayerBottomLandscape");
        if (bottomLandscapeObj != null) {
            Iterator<String> iterator = bottomLandscapeObj.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (TextUtils.isEmpty(key) || bottomLandscapeObj.optJSONObject(key) == null) {
                        continue;
                    }
                    String lowerCaseKey = key.toLowerCase(Locale.ENGLISH);
                    if (videoBottomMap.get(lowerCaseKey) != null) continue;
                    PanelNativePlacement slot = new PanelNativePlacement(application, key, AdParser.DEFAULT);
                    videoBottomMap.put(lowerCaseKey, slot);
                    slot.onConfigUpdated(bottomLandscapeObj);
                }
            }
        }
    }

    /**
     * The loader is cleared on every apply, so without builder defaultSlots it stays empty.
     */
    private void parseDefaultSlots(JSONObject jsonObject) {
        gaanaRoll.clear();
        if (defaultSlots != null) {
            gaanaRoll.load(jsonObject, defaultSlots.name, adCallback, defaultSlots.priority, defaultSlots.adapter, defaultSlots.extras);
        }
    }

    /**
     * Runs on the executor thread. The raw resource is read first; an unreadable or empty one
     * falls back to defaultConfigJson, and a parse failure is logged and returns null, which
     * DefaultConfigTask treats as nothing to apply. A resId of 0 skips the resource.
     */
    private JSONObject loadDefaultConfig() {
        String json = null;
        if (defaultConfigResId != 0) {
            InputStream inputStream = application.getResources().openRawResource(defaultConfigResId);
            try {
                // Decoded with the platform default charset, whereas the server responses are read
                // as UTF-8.
                json = Okio.buffer(Okio.source(inputStream)).readString(Charset.defaultCharset());
            } catch (Exception ignored) {
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }

            }
        }
        if (TextUtils.isEmpty(json)) {
            json = defaultConfigJson;
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return transformConfig(jsonObject);
            } catch (JSONException e) {
                AdUtils.logMessage("AD ERROR - Load DEFAULT ad config error.");
                AppLogger.logWarningTagged(TAG, "AD ERROR - Load DEFAULT ad config error " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Reads the raw server text that ServerConfigTask saved under adLocalConfig and runs it
     * through transformConfig again, since the stored string is the untransformed response.
     * Missing, empty or unparseable text yields null.
     */
    private JSONObject loadLocalConfig() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String localConfig = preferences.getString("adLocalConfig", null);
        JSONObject jsonObject = null;
        if (localConfig != null && !"".equals(localConfig)) {
            try {
                jsonObject = new JSONObject(localConfig);
                jsonObject = transformConfig(jsonObject);
            } catch (JSONException e) {
                AdUtils.logMessage("AD ERROR - Load LOCAL ad config error.");
                AppLogger.logWarningTagged(TAG, "AD ERROR - Load LOCAL ad config error " + e.getMessage());
            }
        }
        AppLogger.logWarningTagged(TAG, "got ad config local:" + jsonObject);
        return jsonObject;
    }

    /**
     * Fetches the house-ad config from serverUrl with the device query string appended, with a 30
     * s connect and 60 s read timeout. It blocks, and is reached only from ServerConfigTask's
     * worker thread. Failures are logged and leave the result null.
     */
    private JSONObject loadXmHouseConfig() {
        if (TextUtils.isEmpty(serverUrl)) {
            return null;
        }
        JSONObject jsonObject = null;
        HttpURLConnection connection = null;
        try {
            String url = serverUrl;
            String queryString = buildQueryString(context);

            if (queryString != null) {
                url += queryString;
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);

            String adConfigJson = null;
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                adConfigJson = StreamUtils.readToString(connection.getInputStream(), "utf-8");
            } else {
                AdUtils.logMessage("AD ERROR - Load XM House Ad SERVER ad config response error ");
                AppLogger.logWarningTagged(TAG, "AD ERROR - Load XM House Ad SERVER ad config response error " + connection.getResponseCode());
            }
            jsonObject = new JSONObject(adConfigJson);
        } catch (Exception e) {
            AdUtils.logMessage("AD ERROR - Load XM House Ad  SERVER ad config error ");
            AppLogger.logWarningTagged(TAG, "AD ERROR - Load XM House Ad SERVER ad config error " + e.getMessage());
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * Same request shape as loadXmHouseConfig but against serverConfigUrl; returns null when no
     * URL is set or when the request or parsing fails.
     */
    private JSONObject loadServerConfig() {
        if (TextUtils.isEmpty(serverConfigUrl)) {
            return null;
        }
        JSONObject jsonObject = null;
        HttpURLConnection connection = null;
        try {
            String url = serverConfigUrl;
            String queryString = buildQueryString(context);

            if (queryString != null) {
                url += queryString;
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);

            String adConfigJson = null;
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                adConfigJson = StreamUtils.readToString(connection.getInputStream(), "utf-8");
            } else {
                AdUtils.logMessage("AD ERROR - Load SERVER ad config response error ");
                AppLogger.logWarningTagged(TAG, "AD ERROR - Load SERVER ad config response error " + connection.getResponseCode());
            }
            jsonObject = new JSONObject(adConfigJson);
        } catch (Exception e) {
            AdUtils.logMessage("AD ERROR - Load SERVER ad config error ");
            AppLogger.logWarningTagged(TAG, "AD ERROR - Load SERVER ad config error " + e.getMessage());
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * Releases every strongly held object, then every weakly held one still alive, and empties
     * both sets, so each registration is released at most once.
     */
    private void notifyReleasables() {
        for (Releasable releasable : releasables) {
            releasable.release();
        }
        for (WeakReference<Releasable> reference : weakReleasables) {
            Releasable releasable = reference.get();
            if (releasable != null) {
                releasable.release();
            }
        }
        releasables.clear();
        weakReleasables.clear();

    }

    public AdEventListener getTrackingManager() {
        return trackingManager;
    }

    /**
     * Records the id locally, where applyConfig reads the whole set back for MobileAds, and
     * registers it with the Audience Network settings.
     */
    private void addTestDevice(String id) {
        testDevices.add(id);
        AdSettings.addTestDevice(id);
    }

    /**
     * gamesSingleMap is cleared on every apply, but gamesTrayMap only when gamesAdConfig exists,
     * because only parseGamesTrayNative clears it.
     */
    private void parseGamesAdConfig(JSONObject adInfo) {
        gamesSingleMap.clear();
        JSONObject gamesAdConfig = adInfo.optJSONObject("gamesAdConfig");
        if (gamesAdConfig != null) {
            parseGamesSingleNative(gamesAdConfig);
            parseGamesTrayNative(gamesAdConfig);
        }
    }

    private void parseGamesSingleNative(JSONObject adInfo) {
        JSONObject ottSingle = adInfo.optJSONObject("singleNative");
        if (ottSingle != null) {
            parseNamedNatives(ottSingle, "Masthead", gamesSingleMap);
            parseNamedNatives(ottSingle, "Banner", gamesSingleMap);
            parseNamedNatives(ottSingle, "NativeList", gamesSingleMap);
        }
    }

    private void parseGamesTrayNative(JSONObject adInfo) {
        gamesTrayMap.clear();
        JSONObject trayNative = adInfo.optJSONObject("trayNative");
        if (trayNative != null) {
            parseTrayGroups(trayNative, gamesTrayMap);
        }
    }

    /**
     * Names already registered from the builder's single-native slots are skipped, so
     * getSingleNative finds those first; every other non-empty name gets a placement that reads
     * the whole singleNative object.
     */
    private void parseSingleNativeV2(JSONObject jsonObject) {
        singleNativeMapV2.clear();
        JSONObject singleObj = jsonObject.optJSONObject("singleNative");
        if (singleObj != null) {
            Iterator<String> keys = singleObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String lowerCaseKey = key.toLowerCase(Locale.ENGLISH);
                if (singleNativeMap.get(lowerCaseKey) != null) {
                    continue;
                }
                PanelNativePlacement slot = new PanelNativePlacement(application, key, AdParser.DEFAULT);
                singleNativeMapV2.put(lowerCaseKey, slot);
                slot.onConfigUpdated(singleObj);
            }
        }
    }

    private void parseOttAdConfig(JSONObject adInfo) {
        ottSingleMap.clear();
        JSONObject ottAdConfig = adInfo.optJSONObject("ottAdConfig");
        if (ottAdConfig != null) {
            parseSingleNative(ottAdConfig);
        }
    }

    /**
     * A new placement replaces the old one for each config holding gamesKey; either way the
     * placement then reads the whole root config.
     */
    private void parseGamesSlot(JSONObject adInfo) {
        if (!TextUtils.isEmpty(gamesKey)) {
            JSONObject slotJSon = adInfo.optJSONObject(gamesKey);
            if (slotJSon != null) {
                gamesSlot = new PanelNativePlacement(context, gamesKey, AdParser.DEFAULT);
            }
        }
        if (gamesSlot != null) {
            gamesSlot.onConfigUpdated(adInfo);
        }
    }

    public JSONObject getAdConfig() {
        return adConfig;
    }

    /**
     * Applies any waiting config first so the lookup sees current maps. Names match
     * case-insensitively and a null name throws. Builder-declared slots win over config-derived
     * ones of the same name; null when neither has it.
     */
    public PanelNativePlacement getSingleNative(String name) {
        maybeRefreshConfig();
        String key = name.toLowerCase(Locale.ENGLISH);
        PanelNativePlacement nativePlacement = singleNativeMap.get(key);
        if (nativePlacement == null) {
            nativePlacement = singleNativeMapV2.get(key);
        }
        return nativePlacement;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Falls back lazily to AdStrategy.DEFAULT when the builder gave none.
     */
    public AdStrategy getAdStrategy() {
        if (adStrategy == null) {
            adStrategy = AdStrategy.DEFAULT;
        }
        return adStrategy;
    }

    /**
     * The literal unit "admobAOL" gets the dcn mediation request; every other unit gets the plain
     * targeting request.
     */
    private com.google.android.gms.ads.AdRequest buildAdRequest(String adUnitId) {
        if ("admobAOL".equals(adUnitId)) {
            return createDcnAdRequest(adUnitId);
        } else {
            return createAdRequest(adUnitId);
        }
    }

    /**
     * Only the gaanaAdConfig sub-object is parsed, together with the builder's playlist set.
     */
    private void parseGaanaRoll(JSONObject adInfo) {
        JSONObject config = adInfo.optJSONObject("gaanaAdConfig");
        if (config != null) {
            VideoRollConfig.parseAll(config, gaanaPlaylistSet);
        }

    }

    /**
     * Weak entries are matched by the object they point at, since WeakReference keeps Object's
     * identity equals; only the first match is removed.
     */
    public void removeReleasable(Releasable releasable) {
        releasables.remove(releasable);
        WeakReference<Releasable> removed = null;
        for (WeakReference<Releasable> next : weakReleasables) {
            if (next.get() == releasable) {
                removed = next;
                break;
            }
        }
        if (removed != null) {
            weakReleasables.remove(removed);
        }
    }

    /**
     * With targeting set, the extras bundle starts with "npa"="1" when isReady() is true, which
     * the AdMob adapter reads as a non-personalized request. The unit's own targeting bundle is
     * then copied over it, so a unit bundle with its own npa key wins. Without targeting the
     * request has no extras.
     */
    public com.google.android.gms.ads.AdRequest createAdRequest(String adUnitId) {
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        if (adTargeting != null) {
            Bundle bundle = new Bundle();
            if (adTargeting.isReady()) {
                bundle.putString("npa", "1");
            }
            mergeBundle(adUnitId, bundle, adTargeting);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return builder.build();
    }


    /**
     * Cleared on every apply, so trays absent from the new config disappear.
     */
    private void parseOttTrayNative(JSONObject adInfo) {
        ottTrayMap.clear();
        JSONObject ottTrayNative = adInfo.optJSONObject("ottTrayNative");
        if (ottTrayNative != null) {
            parseTrayGroups(ottTrayNative, ottTrayMap);
        }
    }

    /**
     * Fallback used when a server fetch produced nothing and no config is applied. doInBackground
     * loads and transforms the bundled config and merges the house ads of the last server fetch;
     * onPostExecute applies it on the main thread and reports onConfigUpdated. Nothing is saved to
     * preferences.
     */
    @SuppressLint("StaticFieldLeak")
    private class DefaultConfigTask extends AsyncTask<Integer, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Integer... maxVersion) {
            JSONObject jsonObject = loadDefaultConfig();
            if (jsonObject != null) {
                JsonUtils.mergeHouseAd(jsonObject, serverConfigPrev);
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Cleared first so hasPendingConfigTasks no longer counts this task.
            defaultConfigTask = null;
            AppLogger.logWarningTagged(TAG, "got ad config default:" + jsonObject);
            if (jsonObject != null) {
                applyConfig(jsonObject);
                listener.onConfigUpdated(jsonObject);
            }
        }
    }

    /**
     * Allows one server fetch at a time; if the executor rejects the task the field is reset so a
     * later load can try again.
     */
    private void startServerConfigTask() {
        if (serverConfigTask != null) {
            return;
        }
        try {
            serverConfigTask = new ServerConfigTask();
            serverConfigTask.executeOnExecutor(executor, "");
        } catch (RejectedExecutionException e) {
            serverConfigTask = null;
            AdUtils.logException(e);
        }
    }

    public long getConfigTimeoutMs() {
        return configTimeoutMs;
    }

    /**
     * For each builder ad type, every slot object under the type's key gets a manager built from
     * the type's priority, adapter and extras and loaded from the type's JSON. Entries are keyed
     * "type_slot", so type video with slot pre gives "video_pre".
     */
    private void parseUsageConfigs(JSONObject json) {
        rollMap.clear();
        for (ListSlotConfig config : adTypeList) {
            JSONObject slotJson = json.optJSONObject(config.name);
            if (slotJson == null) continue;
            Iterator<String> keys = slotJson.keys();
            while (keys.hasNext()) {
                String slot = keys.next();
                JSONObject config1 = slotJson.optJSONObject(slot);
                if (config1 == null) break;
                String key = buildPairKey(config.name, slot);
                InterstitialManager manager = new InterstitialManager(application, slot, adCallback, config.priority, this, config.adapter, 3600000, config.extras);
                manager.loadConfig(slotJson);
                rollMap.put(key, new UsageConfig(slot, config1, manager));
            }
        }
    }

    /**
     * Only entries whose enable is "1" get a placement, and each reads the whole singleNative
     * object; a name already in enabledNativeMap keeps its placement.
     */
    private void parseEnabledNative(JSONObject adInfo) {
        JSONObject ottSingle = adInfo.optJSONObject("singleNative");
        if (ottSingle != null) {
            final Iterator<String> iterator = ottSingle.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    JSONObject jsonObject = ottSingle.optJSONObject(name);
                    if (jsonObject == null || !"1".equals(jsonObject.optString("enable"))) {
                        continue;
                    }
                    String key = name.toLowerCase(Locale.ENGLISH);
                    if (enabledNativeMap.get(key) != null) continue;
                    PanelNativePlacement slot = new PanelNativePlacement(application, name, AdParser.DEFAULT);

                    enabledNativeMap.put(key, slot);
                    slot.onConfigUpdated(ottSingle);
                }
            }
        }
    }

    private void updateNativeListConfig(JSONObject adInfo) {
        for (InterstitialManager manager : nativeListMap.values()) {
            manager.loadConfig(adInfo);
        }
    }

    /**
     * The tray and enabled maps are cleared even when gaanaAdConfig is missing, so a config
     * without it removes those placements.
     */
    private void parseGaanaConfig(JSONObject adInfo) {
        JSONObject gaanaAdConfig = adInfo.optJSONObject("gaanaAdConfig");
        clearNativeMaps();
        if (gaanaAdConfig != null) {
            parseTrayNative(gaanaAdConfig);
            parseSlot(gaanaAdConfig, "betweenPlaylist");
            parseEnabledNative(gaanaAdConfig);
            updateNativeListConfig(gaanaAdConfig);
        }

    }

    public AdConfigTransformer getPlacementHelper() {
        return adPlacementHelper;
    }

    /**
     * A config without offlineAdsConfigV2 leaves the previous ResolutionConfig in place.
     */
    private void parseOfflineAds(JSONObject jsonObject) {
        JSONObject offlineAdsConfigV2 = jsonObject.optJSONObject("offlineAdsConfigV2");
        if (offlineAdsConfigV2 != null) {
            offlineAds = new ResolutionConfig();
            offlineAds.parse(offlineAdsConfigV2);
        }
    }

    /**
     * Builds an Ad Manager request in three layers: the targeting extras bundle as in
     * createAdRequest, then the app's AdLoadCallback gets the builder to change, then applyExtras
     * adds client tags, header targeting and the unit's bundle as custom targeting.
     */
    public com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder createNativeBuilder(String id, HeaderSource headerSource) {
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder builder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
        if (adTargeting != null) {
            Bundle bundle = new Bundle();
            if (adTargeting.isReady()) {
                bundle.putString("npa", "1");
            }
            mergeBundle(id, bundle, adTargeting);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        }
        if (this.adMobListener != null) {
            this.adMobListener.onAdResult(builder);
        }
        builder = applyExtras(builder, id, adTargeting, headerSource);
        return builder;
    }

    /**
     * First-time loading: returns without work when disabled, already configured or both tasks are
     * set. A saved config is applied at once so placements are configured before any network call,
     * and a server fetch follows when shouldRefresh asks for it.
     */
    private MxAdManager init(Context context) {
        if (disabled) return this;
        if (adConfig != null) return this;
        if (hasPendingConfigTasks()) {
            return this;
        }
        adConfig = loadLocalConfig();
        if (adConfig != null) {
            applyConfig(adConfig);
        }
        // With nothing saved both configs are null, hence equal, and isConfigExpired(null) returns
        // true, so a first run always starts a fetch.
        if (shouldRefresh(context, adConfig, pendingConfig)) {
            startServerConfigTask();
        }
        return this;
    }

    /**
     * After initialization the object is released at once instead of stored; before it, it waits
     * for the first applyConfig that releases. A repeated object is stored once.
     */
    public void addReleasable(Releasable releasable) {
        if (initialized) {
            releasable.release();
        } else if (!releasables.contains(releasable)) {
            releasables.add(releasable);
        }
    }

    private void parseAdGroups(JSONObject jsonObject) {
        parseSingleNativeV2(jsonObject);
        parsePanelList(jsonObject);
        parseOttTrayNative(jsonObject);
        parseOttAdConfig(jsonObject);
        parseGamesAdConfig(jsonObject);
    }

    /**
     * Compares the installed versionCode with the one ServerConfigTask saved; with none saved the
     * default -1 differs, so a first run counts as changed. A lookup failure answers false.
     */
    private boolean hasVersionChanged(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int versionCode = preferences.getInt("adVersionCode", -1);
            if (versionCode != packageInfo.versionCode) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns whether the manager counts as initialized, false only when disabled. With
     * third-party SDKs off it returns true without touching MobileAds or Audience Network, so
     * queued tasks still run. A set appId uses the initialize overload taking the id; otherwise
     * the listener overload is used and its completion ignored.
     */
    private boolean initAdSdks() {
        if (disabled) return false;
        if (!thirdPartySdkEnabled) return true;
        if (!TextUtils.isEmpty(appId)) {
            MobileAds.initialize(context, appId);
        } else {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {

                }
            });
        }
        AudienceNetworkAds.initialize(context);
        return true;
    }

    /**
     * Runs on the worker thread. A ConfigProvider replaces both network fetches; otherwise the
     * server and house configs are fetched in turn and merged. json keeps the untransformed text
     * for saving, while changed compares the transformed config to the one applied.
     */
    private ConfigResult loadConfigResult() {
        JSONObject config;
        if (configProvider != null) {
            config = configProvider.getConfig();
        } else {
            config = loadServerConfig();
            serverConfigPrev = loadXmHouseConfig();
            JsonUtils.mergeHouseAd(config, serverConfigPrev);
        }
        String configJson = null;
        if (config != null) {
            configJson = config.toString();
        }
        JSONObject transformedConfig = transformConfig(config);
        boolean changed = !JsonUtils.jsonEquals(adConfig, transformedConfig);
        return new ConfigResult(configJson, transformedConfig, changed);
    }

    /**
     * Callback entry for the managers given this instance; it only attempts the pending-config
     * swap.
     */
    @Override
    public void invoke() {
        maybeRefreshConfig();
    }

    /**
     * Plain concatenation with no separator: "home" and "Banner" give "homeBanner", which the
     * caller lower-cases.
     */
    private String joinKey(String k1, String k2) {
        return k1 + k2;
    }

    /**
     * Fetch-and-store task; doInBackground turns any exception into a null result, which
     * onPostExecute handles like a failed fetch.
     */
    private class ServerConfigTask extends AsyncTask<String, Integer, ConfigResult> {

        @Override
        protected ConfigResult doInBackground(String... strings) {
            ConfigResult configResult = null;
            try {
                configResult = loadConfigResult();
            } catch (Exception e) {
                AdUtils.logMessage("AD ERROR - Load ad config error ");
                AppLogger.logWarningTagged("Load ad config error ", e.getMessage());
            }
            return configResult;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            serverConfigTask = null;
        }

        @Override
        protected void onPostExecute(ConfigResult result) {
            // Cleared before handling so a later load may start another fetch.
            serverConfigTask = null;
            if (result != null && result.config != null && result.json != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                // The raw text is saved with the fetch time and app version, which isConfigExpired
                // and hasVersionChanged read back on later loads.
                editor.putString("adLocalConfig", result.json);
                editor.putLong("adConfigLastUpdateTime", Calendar.getInstance().getTimeInMillis());

                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;
                    editor.putInt("adVersionCode", versionCode);
                } catch (Exception ignored) {
                }
                editor.apply();
                AppLogger.logWarningTagged(TAG, "got ad config server:" + ", notifyChange:" + (adConfig == null) + "\tchanged:" + result.changed + "\t" + result.config);
                // Nothing applied yet: apply at once. Otherwise a changed config is parked in
                // pendingConfig and swapped in by the next getSingleNative or invoke call rather
                // than here.
                if (adConfig == null) {
                    applyConfig(result.config);
                } else if (result.changed) {
                    pendingConfig = result.config;
                }
                if (result.changed) {
                    listener.onConfigLoaded(result.config);
                }

            } else if (adConfig == null) {
                defaultConfigTask = new DefaultConfigTask();
                defaultConfigTask.executeOnExecutor(executor);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Carries the fetch outcome from the worker to the main thread: raw text for saving,
     * transformed config for applying, and whether it differs from the applied one.
     */
    private static class ConfigResult {
        final String json;
        final JSONObject config;
        final boolean changed;

        public ConfigResult(String json, JSONObject config, boolean changed) {
            this.json = json;
            this.config = config;
            this.changed = changed;
        }
    }


    /**
     * Banner requests use the same targeting path as createAdRequest.
     */
    @Override
    public com.google.android.gms.ads.AdRequest createBanner(String unit) {
        return createAdRequest(unit);
    }

    /**
     * Builds the request from createNativeBuilder, so the AdLoadCallback hook and custom targeting
     * apply.
     */
    @Override
    public com.google.android.gms.ads.doubleclick.PublisherAdRequest createNative(String unit, HeaderSource headerSource) {
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder builder = createNativeBuilder(unit, headerSource);
        return builder.build();
    }

    /**
     * Adds a second extras bundle for the mediation class when one is set, dcn is non-empty and
     * the device runs API 16 or later; it holds "dcn" plus the unit's targeting. Otherwise the
     * request matches createAdRequest's.
     */
    public com.google.android.gms.ads.AdRequest createDcnAdRequest(String adUnitId) {
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        if (adTargeting != null) {
            Bundle bundle = new Bundle();
            if (adTargeting.isReady()) {
                bundle.putString("npa", "1");
            }
            mergeBundle(adUnitId, bundle, adTargeting);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        if (mediationClass != null && !TextUtils.isEmpty(dcn) && Build.VERSION.SDK_INT >= 16) {
            Bundle bundle = new Bundle();
            bundle.putString("dcn", dcn);
            Class<? extends MediationExtrasReceiver> mediationClass = this.mediationClass;
            bundle = mergeBundle(adUnitId, bundle, adTargeting);
            builder.addNetworkExtrasBundle(mediationClass, bundle);
            return builder.build();
        }

        return builder.build();
    }

    /**
     * Joins with an underscore: "video" and "pre" give "video_pre".
     */
    private String buildPairKey(String k1, String k2) {
        return k1 + "_" + k2;
    }

    /**
     * Without a helper, or when it returns null, the input comes back unchanged.
     */
    private JSONObject transformConfig(JSONObject jsonObject) {
        if (getPlacementHelper() == null) {
            return jsonObject;
        }
        JSONObject obj = getPlacementHelper().transform(jsonObject);
        return obj != null ? obj : jsonObject;
    }

    /**
     * Client tag and headers are added even when targeting is null; from the unit's bundle only
     * String and ArrayList values become custom targeting, and other value types are dropped.
     */
    private com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder applyExtras(com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder nativeBuilder, String bannerAdUnit, BundleSource targeting, HeaderSource headerSource) {
        addClientTag(nativeBuilder);
        applyHeaders(nativeBuilder, headerSource);
        if (targeting == null) {
            return nativeBuilder;
        }
        Bundle bundle = targeting.loadBundle(bannerAdUnit);
        if (bundle == null) {
            return nativeBuilder;
        }
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            if (object instanceof String) {
                nativeBuilder.addCustomTargeting(key, (String) object);
            } else if (object instanceof ArrayList) {
                nativeBuilder.addCustomTargeting(key, (List<String>) object);
            }
        }
        return nativeBuilder;
    }

    /**
     * Every header except empty names and cache_id is sent as custom targeting; each value is cast
     * to String.
     */
    private void applyHeaders(com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder nativeBuilder, HeaderSource headerSource) {
        if (headerSource == null || headerSource.getHeaders() == null) {
            return;
        }
        for (String header : headerSource.getHeaders().keySet()) {
            if (!TextUtils.isEmpty(header) && !header.equals("cache_id")) {
                String value = (String) headerSource.getHeaders().get(header);
                nativeBuilder.addCustomTargeting(header, value);
            }

        }
    }

    /**
     * Stored tags are sent as mxct only on the day they were saved, as DateUtils.isToday checks
     * the save time; CsvUtils.sortAndJoin puts them in a fixed order.
     */
    private void addClientTag(com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder nativeBuilder) {
        String tags = TargetingStore.getTargeting(context);
        long saveTime = TargetingStore.getSaveTime(context);
        if (!TextUtils.isEmpty(tags) && DateUtils.isToday(saveTime)) {
            nativeBuilder.addCustomTargeting("mxct", CsvUtils.sortAndJoin(tags));
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Each device field is read in its own try, so one failure leaves only that field at its
     * initial value. The query starts with the fixed "?a=a" so every later field can be appended
     * with &. An exception while encoding leaves the result null, and the caller then requests the
     * bare URL.
     */
    private String buildQueryString(Context context) {
        String androidId = "";
        String advertisingId = "";
        String locale = "";
        String appVersionCode = "";
        String appVersionName = "";
        String networkType = "";
        String networkSubType = "";
        String mcc = "";
        String mnc = "";
        String mccAndmnc = "";
        String installer = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // AdvertisingIdClient.getAdvertisingIdInfo must not run on the main thread; here it is
            // reached only through the config fetch on the executor. If it throws, androidId is
            // already set and kept.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo.getId();
        } catch (Exception ignore) {
        }

        try {
            locale = context.getResources().getConfiguration().locale.toString();
        } catch (Exception ignore) {
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = String.valueOf(packageInfo.versionCode);
            appVersionName = packageInfo.versionName;
        } catch (Exception ignore) {

        }
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without an active network getActiveNetworkInfo returns null and the catch leaves
            // both fields at their initial values.
            networkType = connManager.getActiveNetworkInfo().getTypeName();
            networkSubType = connManager.getActiveNetworkInfo().getSubtypeName();
        } catch (Exception ignore) {
        }
        try {
            mcc = "" + context.getResources().getConfiguration().mcc;
            mnc = "" + context.getResources().getConfiguration().mnc;
            // Joins both codes with an underscore, so mcc 404 and mnc 45 give "404_45".
            mccAndmnc = context.getResources().getConfiguration().mcc + "_" + context.getResources().getConfiguration().mnc;
        } catch (Exception ignore) {
        }


        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;

        StringBuffer sb = new StringBuffer();
        sb.append("?a=a");
        String queryString = null;

        try {
            installer = AdUtils.getInstallerPackage(context);
            sb.append("&installer=" + URLEncoder.encode(installer, "UTF-8"));
            if (androidId != null) {
                sb.append("&androidId=" + URLEncoder.encode(androidId, "UTF-8"));
            }
            if (advertisingId != null) {
                sb.append("&advertisingId=" + URLEncoder.encode(advertisingId, "UTF-8"));
            }
            if (locale != null) {
                sb.append("&locale=" + URLEncoder.encode(locale, "UTF-8"));
            }
            if (appVersionCode != null) {
                sb.append("&versionCode=" + URLEncoder.encode(appVersionCode, "UTF-8"));
            }
            if (appVersionName != null) {
                sb.append("&versionName=" + URLEncoder.encode(appVersionName, "UTF-8"));
            }
            if (networkType != null) {
                sb.append("&networkType=" + URLEncoder.encode(networkType, "UTF-8"));
            }
            if (networkSubType != null) {
                sb.append("&networkSubType=" + URLEncoder.encode(networkSubType, "UTF-8"));
            }
            if (model != null) {
                sb.append("&model=" + URLEncoder.encode(model, "UTF-8"));
            }
            if (androidVersion != null) {
                sb.append("&androidVersion=" + URLEncoder.encode(androidVersion, "UTF-8"));
            }
            if (mcc != null) {
                sb.append("&mcc=" + URLEncoder.encode(mcc, "UTF-8"));
            }
            if (mnc != null) {
                sb.append("&mnc=" + URLEncoder.encode(mnc, "UTF-8"));
            }
            if (mccAndmnc != null) {
                sb.append("&mccMnc=" + URLEncoder.encode(mccAndmnc, "UTF-8"));
            }
            queryString = sb.toString();
        } catch (Exception ignore) {
        }
        return queryString;
    }

    /**
     * Slot description for list-style managers: the inherited name and adapter plus the priority
     * and extras passed into each InterstitialManager.
     */
    private static class ListSlotConfig extends AdapterInfo {
        int priority;
        Bundle extras;

        protected ListSlotConfig() {
            super(null, null);
        }
    }

    /**
     * Adds the InterstitialPolicy that applyBuilder stores in nativeRollMap and sets as the slot
     * presenter's listener.
     */
    private static class NativeSlotConfig extends AdapterInfo {
        InterstitialPolicy policy;
        int priority;
        Bundle extras;

        protected NativeSlotConfig() {
            super(null, null);
        }
    }

    /**
     * The config tasks call onConfigLoaded for a changed server config and onConfigUpdated after a
     * default config is applied; the other methods are not called in this class.
     */
    public interface AdListener {
        void onAdLoaded(Ad2 ad);

        void onAdStringReady(String ad);

        void onAdException(Throwable e);

        void onConfigLoaded(JSONObject config);

        void onAdClosed(Ad2 ad);

        void onConfigUpdated(JSONObject config);
    }

    /**
     * Registered through addReleasable and released once the first releasing config is applied.
     */
    public interface Releasable {
        void release();
    }

    /**
     * When set, getConfig is called on the worker thread in place of both network fetches.
     */
    public interface ConfigProvider {
        JSONObject getConfig();
    }

    public int getNativeRefreshMs() {
        return nativeRefreshMs;
    }

    /**
     * Keys already in bundle are overwritten by the unit's own bundle; the same bundle is
     * returned.
     */
    private static Bundle mergeBundle(String id, Bundle bundle, BundleSource adTargeting) {
        Bundle extra = adTargeting.loadBundle(id);
        if (extra != null) {
            bundle.putAll(extra);
        }
        return bundle;
    }

    /**
     * Copies builder settings into the singleton, registers the native, rewarded and interstitial
     * providers, and creates one placement object per builder slot, keyed by lower-cased name. The
     * maps are not cleared first, so another build adds to them and replaces same-named entries.
     * No config is loaded here; load does that.
     */
    private MxAdManager applyBuilder(Builder builder) {
        this.application = builder.application;
        this.context = application.getApplicationContext();
        this.executor = builder.executor;
        if (executor == null) {
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        }
        this.configProvider = builder.configProvider;
        this.configTimeoutMs = builder.configTimeoutMs;
        this.defaultConfigJson = builder.defaultConfigJson;
        this.defaultConfigResId = builder.defaultConfigResId;
        this.dcn = builder.dcn;
        this.serverConfigUrl = builder.serverConfigUrl;
        // disabled is static, so this sets it for the whole process.
        this.disabled = builder.disabled;
        this.trackingManager = builder.trackingManager;
        this.appKey = builder.appKey;
        this.serverUrl = builder.serverUrl;
        this.adTargeting = builder.adTargeting;
        this.adPlacementHelper = builder.adPlacementHelper;
        this.appId = builder.appId;
        this.adStrategy = builder.adStrategy;
        this.adMobListener = builder.adMobListener;
        this.testDeviceSet = builder.testDeviceSet;
        this.gaanaPlaylistSet = builder.gaanaPlaylistSet;
        boolean forceReload = builder.forceReload;
        this.gamesKey = builder.gamesKey;
        NativeAdFactory.register(new NativeAdFactory.FacebookFactory());
        NativeAdFactory.register(new NativeAdFactory.MxAppInstallFactory());
        NativeAdFactory.register(new NativeAdFactory.AdmobAppInstallFactory(this));
        NativeAdFactory.register(new NativeAdFactory.DfpAppInstallFactory(this));
        RewardedAdFactory.register(new DfpRewardedVideoProvider());

        InterstitialProvider.register(new InterstitialProvider.DfpInterstitialProvider());
        this.daiRollManager = DaiRollManager.create();

        AdSettings.addTestDevices(builder.testDevices);
        testDevices.addAll(builder.testDevices);

        // Every manager below receives this factory, so their requests go through buildAdRequest
        // and the targeting logic of this class.
        this.adCallback = new AdRequest() {
            @Override
            public com.google.android.gms.ads.AdRequest createRequest(String unit) {
                return buildAdRequest(unit);
            }
        };

        RewardedAdFactory.register(new DfpRewardedVideoProvider());

        if (builder.rewardedAdInfo != null) {
            // a set rewarded ad info always ends in a NullPointerException
            builder.rewardedAdInfo.getType();
            throw null;
        }
        // Each native-roll slot's policy goes into nativeRollMap and also becomes its presenter's
        // listener.
        for (NativeSlotConfig config : builder.nativeRollSlots) {
            nativeRollMap.put(config.name.toLowerCase(Locale.ENGLISH), config.policy);
            InterstitialAdPresenter nativeBanner = new InterstitialAdPresenter(application, config.name, config.policy, adCallback, config.priority, this, config.adapter, 3600000, config.extras);
            bannerMap.put(config.name.toLowerCase(Locale.ENGLISH), nativeBanner);
            nativeBanner.setListener(config.policy);
        }
        for (ListSlotConfig config : builder.nativeSlots) {
            InterstitialManager nativeManager = new InterstitialManager(application, config.name, adCallback, config.priority, this, config.adapter, 3600000, config.extras);
            nativeMap.put(config.name.toLowerCase(Locale.ENGLISH), nativeManager);
        }
        for (ListSlotConfig config : builder.nativeListSlots) {
            InterstitialManager nativeManager = new InterstitialManager(application, config.name, adCallback, config.priority, this, config.adapter, 3600000, config.extras);
            nativeListMap.put(config.name.toLowerCase(Locale.ENGLISH), nativeManager);
        }
        for (AdapterInfo info : builder.bannerSlots) {
            interstitialMap.put(info.name.toLowerCase(Locale.ENGLISH), new BannerConfig(application, this, info.adapter, info.name));
        }
        for (AdapterInfo info : builder.singleNativeSlots) {
            PanelNativePlacement nativeSlot = new PanelNativePlacement(application, info.name, info.adapter);
            singleNativeMap.put(info.name.toLowerCase(Locale.ENGLISH), nativeSlot);
        }
        this.adTypeList = builder.adTypeList;
        this.defaultSlots = builder.defaultSlots;
        // When an AdManager builder is given it gets this manager as callback provider and the
        // shared request factory before AdManager.init.
        if (builder.adManagerBuilder != null) {
            builder.adManagerBuilder.setCallbackProvider(this);
            builder.adManagerBuilder.setSettings(adCallback);
            AdManager.init(builder.adManagerBuilder);
        }
        return this;
    }

    /**
     * Reads the sub-object named by the lower-cased type and registers one placement per non-empty
     * name, keyed name plus type in lower case; an existing key keeps its placement. Each
     * placement reads the whole sub-object.
     */
    private void parseNamedNatives(JSONObject jsonObject, String type, Map<String, PanelNativePlacement> map) {
        JSONObject nativeJSon = jsonObject.optJSONObject(type.toLowerCase(Locale.ENGLISH));
        if (nativeJSon != null) {
            Iterator<String> keys = nativeJSon.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (TextUtils.isEmpty(next)) {
                    continue;
                }
                String key = joinKey(next, type).toLowerCase(Locale.ENGLISH);
                if (map.get(key) != null) {
                    continue;
                }
                PanelNativePlacement slot = new PanelNativePlacement(application, next, AdParser.DEFAULT);
                map.put(key, slot);
                slot.onConfigUpdated(nativeJSon);
            }
        }
    }

    /**
     * Builds one registry per tray whose enable is "1". rowIndex and colIndex are 1-based and
     * paired by position: rowIndex [3,1,3] with colIndex [2,1,1] gives cells (2,1), (0,0) and
     * (2,0), a row list [0,2], and column lists 0 to [0] and 2 to [0,1]. Cells get keys such as
     * tray_2_1.
     */
    private void parseTrayGroups(JSONObject jsonObject, Map<String, PlacementRegistry> map) {
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject config = jsonObject.optJSONObject(key);
            if (config != null && "1".equals(config.optString("enable"))) {
                PlacementRegistry registry = new PlacementRegistry();
                JSONArray rowIndex = config.optJSONArray("rowIndex");
                JSONArray colIndex = config.optJSONArray("colIndex");
                boolean multipleKey = config.optBoolean("multipleKey");
                int preloadCount = config.optInt("preloadCount", 1);
                registry.onCountChanged(preloadCount);
                if (rowIndex != null) {
                    ArrayList<Integer> rowList = new ArrayList<>();
                    SparseArray<List<Integer>> colMap = new SparseArray<>();
                    for (int index = 0; index < rowIndex.length(); index++) {
                        int row = rowIndex.optInt(index, 1) - 1;
                        int col = colIndex != null ? colIndex.optInt(index, 1) - 1 : 0;
                        if (row >= 0 && col >= 0) {
                            String slotKey = buildSlotKey(key, row, col);

                            rowList.add(row);
                            List<Integer> colList = colMap.get(row);
                            if (colList == null) {
                                colList = new ArrayList<>();
                                colMap.put(row, colList);
                            }
                            colList.add(col);
                            sortAndDedupe(colList);

                            if (registry.getPlacements().get(slotKey) == null) {
                                PanelNativePlacement slot = new PanelNativePlacement(application, key, AdParser.DEFAULT);
                                if (multipleKey) {
                                    slot.setUniqueId(slotKey);
                                }
                                registry.getPlacements().put(slotKey, slot);
                                slot.onConfigUpdated(jsonObject);
                            }
                        }
                    }
                    sortAndDedupe(rowList);
                    registry.onIdsUpdated(rowList);
                    registry.onSlotsUpdated(colMap);
                }
                map.put(key, registry);
            }
        }
    }

    /**
     * Key shape shared by all grid placements: tray "top", row 2, column 0 give "top_2_0".
     */
    public String buildSlotKey(String key, int row, int col) {
        return key + "_" + row + "_" + col;
    }

    /**
     * Lays out evenly spaced positions for one list slot, stepping by the stored interval plus
     * one: start 2, interval 3 and maxItems 10 give positions 2, 6 and 10 with keys
     * betweenPlaylist_2_0, betweenPlaylist_6_0 and betweenPlaylist_10_0. A start of 0, the
     * default, yields no positions, but the registry is still stored.
     */
    private void parseSlot(JSONObject jsonObject, String key) {
        JSONObject adLocation = jsonObject.optJSONObject(key);
        if (adLocation == null) {
            return;
        }
        if (!"1".equals(adLocation.optString("enable"))) {
            return;
        }
        PlacementRegistry registry = new PlacementRegistry();
        int start = adLocation.optInt("start");
        int interval = adLocation.optInt("interval") + 1;
        int maxItems = adLocation.optInt("maxItems", 100);
        boolean multipleKey = adLocation.optBoolean("multipleKey");
        int preloadCount = adLocation.optInt("preloadCount", 1);
        registry.onCountChanged(preloadCount);

        if (start > 0 && interval > 0) {
            ArrayList<Integer> positions = new ArrayList<>();
            int index = start;
            // maxItems defaults to 100, and no position above it is produced.
            while (index <= maxItems) {
                String slotKey = buildSlotKey(key, index, 0);
                positions.add(index);
                if (registry.getPlacements().get(slotKey) == null) {
                    PanelNativePlacement nativePlacement = new PanelNativePlacement(application, key, AdParser.DEFAULT);
                    if (multipleKey) {
                        nativePlacement.setUniqueId(slotKey);
                    }
                    registry.getPlacements().put(slotKey, nativePlacement);
                    nativePlacement.onConfigUpdated(jsonObject);
                }
                index = index + interval;
            }
            registry.onIdsUpdated(positions);
        }
        trayNativeMap.put(key, registry);
    }

    /**
     * Removes repeats and sorts ascending in place: [3,1,3] becomes [1,3]; null is ignored.
     */
    private void sortAndDedupe(List<Integer> list) {
        if (list == null) {
            return;
        }
        HashSet<Integer> set = new HashSet<>(list);
        list.clear();
        list.addAll(set);
        Collections.sort(list);
    }

    /**
     * Collects settings for build(); fields never set keep the defaults declared here, such as
     * empty slot lists.
     */
    public static class Builder {
        @Deprecated
        private String defaultConfigJson;
        private BundleSource adTargeting;
        private List<AdapterInfo> singleNativeSlots = new LinkedList<>();
        private List<ListSlotConfig> adTypeList = new LinkedList<>();
        private List<NativeSlotConfig> nativeRollSlots = new LinkedList<>();
        private List<ListSlotConfig> nativeSlots = new LinkedList<>();
        private List<ListSlotConfig> nativeListSlots = new LinkedList<>();
        private List<AdapterInfo> bannerSlots = new LinkedList<>();
        private List<AdapterInfo> interstitialSlots = new LinkedList<>();
        private ExecutorService executor;
        private AdManager.Builder adManagerBuilder;
        private String dcn;
        private Application application;
        private boolean disabled;
        private AdEventListener trackingManager;
        private String serverUrl;
        private String appKey;
        private String appId;
        private int defaultConfigResId;
        private AdListener listener;
        private List<String> testDevices = new LinkedList<>();
        private String serverConfigUrl;
        private AdStrategy adStrategy;
        private AdLoadCallback adMobListener;
        private ConfigProvider configProvider;
        private long configTimeoutMs;
        private Set<String> testDeviceSet = new HashSet<>();
        private Set<String> gaanaPlaylistSet = new HashSet<>();
        private boolean forceReload;
        private RewardedAdInfo rewardedAdInfo = null;
        private String gamesKey;
        private ListSlotConfig defaultSlots;
        private AdConfigTransformer adPlacementHelper;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setConfigTimeout(long timeoutMillis) {
            this.configTimeoutMs = timeoutMillis;
            return this;
        }

        public Builder setResId(int resId) {
            this.defaultConfigResId = resId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.serverConfigUrl = appKey;
            return this;
        }

        public Builder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }


        public Builder setTrackingManager(AdEventListener manager) {
            this.trackingManager = manager;
            return this;
        }

        public Builder setAdTargeting(BundleSource adTargeting) {
            this.adTargeting = adTargeting;
            return this;
        }

        public Builder setAdManagerBuilder(AdManager.Builder adManagerBuilder) {
            this.adManagerBuilder = adManagerBuilder;
            return this;
        }

        /**
         * Sets the static listener first, then configures the shared instance, so calling build
         * again reconfigures that same object.
         */
        public MxAdManager build() {
            MxAdManager.listener = this.listener;
            MxAdManager manager = instance.applyBuilder(this);
            return manager;
        }
    }

    /**
     * Maps muted to volume 0 and unmuted to volume 1.
     */
    public void setMuted(boolean muted) {
        applyMuteVolume(muted, muted ? 0 : 1);
    }

    /**
     * Does nothing before initialization, with third-party SDKs off, or when the state matches the
     * last one set; lastMuted starts false, so an early unmute is skipped and the first mute goes
     * through. lastMuted changes only after both MobileAds calls succeed.
     */
    public void applyMuteVolume(boolean muted, float volume) {
        if (!initialized) return;
        if (!thirdPartySdkEnabled) return;
        if (lastMuted == muted) {
            return;
        }
        try {
            MobileAds.setAppMuted(muted);
            MobileAds.setAppVolume(volume);
            lastMuted = muted;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A changed app version always refetches. When current and pending are the same object only
     * its own age counts; otherwise both must be expired, so a fresh pending config holds off
     * another fetch.
     */
    private boolean shouldRefresh(Context context, JSONObject adConfig, JSONObject pendingConfig) {
        if (hasVersionChanged(context)) {
            return true;
        }
        if (adConfig == pendingConfig) {
            return isConfigExpired(context, adConfig);
        }
        if (isConfigExpired(context, adConfig) && isConfigExpired(context, pendingConfig)) {
            return true;
        }
        return false;
    }

    /**
     * First call stores the application context and, with no config applied, hands off to init;
     * later calls start a fetch only when shouldRefresh asks for one. A null context keeps the
     * stored one.
     */
    public MxAdManager load(Context context) {
        if (disabled) return this;
        if (hasPendingConfigTasks()) {
            return this;
        }
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        JSONObject currentConfig = adConfig;
        if (currentConfig == null) {
            init(this.context);
            return this;
        }
        if (shouldRefresh(this.context, currentConfig, pendingConfig)) {
            startServerConfigTask();
        }
        return this;
    }

    /**
     * Expired when the config is null, lacks periodOfValiditySeconds or holds a non-numeric one,
     * no fetch time is saved, or either the period or seven days has passed since the last save.
     * With a period of 3600 and a save at T ms it expires after T + 3,600,000, and never later
     * than T + 604,800,000.
     */
    private static boolean isConfigExpired(Context context, JSONObject json) {
        if (json == null) return true;
        long idf;
        long curTime;
        long updateTime;
        try {
            idf = Long.valueOf(json.getString("periodOfValiditySeconds"));
            curTime = Calendar.getInstance().getTimeInMillis();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            updateTime = preferences.getLong("adConfigLastUpdateTime", -1);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return updateTime < 0 ||
                curTime > updateTime + idf * 1000
                || curTime > updateTime + 7 * 24 * 60 * 60 * 1000;
    }

    /**
     * Applies a config and releases the waiting Releasables.
     */
    private void applyConfig(JSONObject json) {
        applyConfig(json, true);
    }

    /**
     * Runs on the main thread without a lock. thirdPartySdkEnabled is read before initAdSdks
     * checks it, adConfig is set before the parse calls, and queued init tasks run last so they
     * see the rebuilt placements.
     */
    private void applyConfig(JSONObject json, boolean releaseReleasables) {
        thirdPartySdkEnabled = json.optBoolean("enableThirdPartySdk", true);
        if (!initialized) {
            // Runs once; later configs do not re-initialize the SDKs even if enableThirdPartySdk
            // changes.
            initialized = initAdSdks();
        }
        AdCache.getInstance().clearPinned();
        adConfig = json;
        muteAds = json.optBoolean("mute", true);
        nativeRefreshMs = json.optInt("nativeTimeToRefreshMS", 1500);
        // Runs after initialized is set so applyMuteVolume passes its first guard.
        setMuted(muteAds);
        boolean reloadIfImpressed = json.optBoolean("reloadIfImpressed", true);

        int minYearForHighEndDevice = json.optInt("minYearForHighEndDevice", 0);
        DeviceClassifier.setLowEndThreshold(minYearForHighEndDevice);
        DeviceClassifier.getDeviceClassification();
        try {
            JSONObject device = json.optJSONObject("testDevices");
            // Registers only when the block's enable is "1", it lists ids and third-party SDKs are
            // on; ids from earlier configs stay in testDevices and are sent to MobileAds again.
            // Any exception here is swallowed.
            if (device != null && "1".equals(device.optString("enable"))) {
                JSONArray jsonArray = device.optJSONArray("ids");
                if (jsonArray != null && jsonArray.length() > 0 && thirdPartySdkEnabled) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        addTestDevice(jsonArray.getString(i));
                    }
                    if (testDevices != null && !testDevices.isEmpty()) {
                        RequestConfiguration.Builder b = new RequestConfiguration.Builder();
                        b.setTestDeviceIds(new ArrayList<String>(testDevices));
                        MobileAds.setRequestConfiguration(b.build());
                    }
                }
            }
        } catch (Exception e) {

        }
        // Builder-declared objects are updated in place, while the parse calls below rebuild the
        // config-derived maps.
        for (PanelNativePlacement nativeBanner : singleNativeMap.values()) {
            nativeBanner.onConfigUpdated(json);
        }
        for (BannerConfig config : interstitialMap.values()) {
            config.parse(json);
        }
        for (InterstitialAdPresenter abstractNativePlacement : bannerMap.values()) {
            abstractNativePlacement.loadConfig(json);
        }
        for (InterstitialManager manager : nativeMap.values()) {
            manager.loadConfig(json);
        }

        for (InterstitialPolicy policy : nativeRollMap.values()) {
            policy.loadConfig(json);
        }

        BasicRollConfig.parseAll(json, testDeviceSet);
        parseGaanaRoll(json);

        daiRollManager.parse(json);
        parseAdGroups(json);
        parseGaanaConfig(json);
        parseUsageConfigs(json);
        parseDefaultSlots(json);
        parseVideoBottomLandscape(json);
        parseOfflineAds(json);

        RewardedConfigLoader.load(context, json);
        parseGamesSlot(json);
        // maybeRefreshConfig passes false, so a swapped-in config leaves the Releasable sets as
        // they are.
        if (releaseReleasables) {
            notifyReleasables();
        }
        runInitTasks();
    }

    /**
     * Runs the task once the ad SDKs are initialized and a config applied: at once when they are,
     * else after the first config.
     */
    public void runTask(Runnable task) {
        // The check and the add share the lock that runInitTasks takes, so a task cannot be queued
        // after the drain and then never run.
        synchronized (initTasks) {
            if (!initialized) {
                initTasks.add(task);
                return;
            }
        }
        task.run();
    }

    /**
     * Copies and empties the queue under the lock, then runs the tasks outside it, so a task
     * calling runTask does not find the list held. Each applyConfig calls this, but every task
     * runs once because the queue is cleared.
     */
    private void runInitTasks() {
        List<Runnable> tasks;
        synchronized (initTasks) {
            if (!initialized) {
                return;
            }
            tasks = new ArrayList<>(initTasks);
            initTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /**
     * Reads the flag of the shared instance, false until the first config is applied.
     */
    public static boolean isInitialized() {
        return instance.initialized;
    }

    /**
     * @return true in all cases
     */
    @Deprecated
    public static boolean isEnabled() {
        return true;
    }
}
