/*
 * Manages one native ad placement as a queue of ad nodes, and turns server JSON into that queue
 * and its loading rules. onConfigUpdated picks this placement's object by key; when it is enabled,
 * applyConfig reads the flags, builds the AdChain loader and fills the queue through parseAds.
 * tryLoad, loadAd and preloadAd hand the queue's pending head to the loader, which reports back
 * through the AdEventListener callbacks. Those callbacks decide whether to try the next node,
 * retry, preload or notify. Listener notifications are posted to the main looper, while fields
 * such as loaded, preloadType and lastShownTime carry state between the load calls and the
 * callbacks.
 */
package com.torvitec.monetize.v2.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvitec.monetize.DeviceClassifier;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.admob.NativeAdFactory;
import com.torvitec.monetize.v2.cache.AdCache;
import com.torvitec.monetize.v2.chain.AdChain;
import com.torvitec.monetize.v2.internal.AdDescriptor;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdParser;
import com.torvitec.monetize.v2.internal.AdQueue;

import app.log.AppLogger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelNativePlacement extends AdQueue<AdView> implements AdEventListener<AdNode<AdView>>, ConfigListener, AdMarker {

    /**
     * Static and shared by every placement; when true, canRefreshImpressed returns false for all
     * of them. volatile makes a write from one thread visible to the others.
     */
    public static volatile boolean globallyDisabled;
    private final Context context;
    /**
     * Time in milliseconds of the last onAdStarted; it is zero until then, which makes
     * isNoAdTimeOver true.
     */
    private long lastShownTime;
    /**
     * No-ad window in seconds, multiplied by 1000 in isWithinNoAdTime; values below 1 turn the
     * check off.
     */
    private long noAdTime;
    /**
     * Counts automatic retries in onAdFailedToLoad; it is only ever incremented, so at most three
     * retries happen for this instance.
     */
    private int failureCount = 0;
    /**
     * Set when an ad loaded normally or when failure handling gives up; tryLoad with
     * ifNotPreloaded refuses to load while it is true.
     */
    private boolean loaded;
    private boolean parallel;
    private boolean preload;
    /**
     * Cleared by selectPlacementConfig or when parsing the ads fails; tryLoad, preloadAd and
     * releaseLoader do nothing while it is false.
     */
    private boolean enabled = true;
    /**
     * preloadType values: INFINITY is a normal load, and the other two mark a preload started by
     * preloadAd with or without force.
     */
    private static final int INFINITY = 1;
    private static final int PRELOAD_ON_AD_LOADED = 2;
    private static final int PRELOAD_ON_AD_FAILED = 3;
    /**
     * Only tryLoad sets this back to INFINITY, so after one preload further preloadAd calls are
     * refused until a normal load is attempted.
     */
    private int preloadType = INFINITY;
    private boolean refreshImpressedAd;
    private HeaderSource adParams;
    private AdParser adParser;
    private AdChain<AdView> adLoader;
    private String uniqueId;
    private AdListener<PanelNativePlacement> placementListener;
    private WeakReference<AdListener<PanelNativePlacement>> weakListener;
    private List<AdListener<PanelNativePlacement>> listeners;
    private String placementKey;
    /**
     * Handler on the main looper, used by the notify methods so listeners are always called on the
     * main thread.
     */
    private Handler mainHandler;

    /**
     * Lifetime passed to each ad through setTimeout; after applyConfig it is always positive, and
     * 3600 by default.
     */
    private int periodOfValiditySeconds;

    /**
     * A null parser falls back to AdParser.DEFAULT. The placement has no ads and no loader until
     * applyConfig runs.
     */
    public PanelNativePlacement(Context c, String placementKey, AdParser parser) {
        this.context = c;
        this.placementKey = placementKey;
        mainHandler = new Handler(Looper.getMainLooper());
        adParser = parser == null ? AdParser.DEFAULT : parser;
        listeners = new LinkedList<>();
    }

    /**
     * Walks from the queue head and returns the first node whose ad reports isClosed(), or null
     * when none does; it is used only for error code -900000.
     */
    private AdNode<AdView> findLoadedAd() {
        AdNode<AdView> adAdNode = getHead();

        while (adAdNode != null) {
            if (adAdNode.ad.isClosed()) {
                return adAdNode;
            }

            adAdNode = adAdNode.next;
        }

        return null;
    }

    private String describeLoadType() {
        switch (preloadType) {
            case INFINITY:
                return "normal load";
            case PRELOAD_ON_AD_LOADED:
                return "preload when current ad loaded";
            case PRELOAD_ON_AD_FAILED:
                return "preload when current ad failed";
            default:
                return "normal load";
        }
    }

    /**
     * True when more than the manager's native refresh interval has passed since lastShownTime;
     * for example, with a refresh of 30000 ms, shown at t=100000 and checked at t=131000, 31000 >
     * 30000 gives true.
     */
    private boolean isNoAdTimeOver() {
        return System.currentTimeMillis() - lastShownTime > MxAdManager.getInstance().getNativeRefreshMs();
    }

    private void resetLoaded() {
        this.loaded = false;
    }

    /**
     * Marks the loader's current ad as impressed; this is ignored when the placement is disabled
     * or has no loader yet.
     */
    public void releaseLoader() {
        if (!enabled) {
            return;
        }
        if (adLoader != null) {
            adLoader.markImpressed();
        }
    }

    public boolean canRefreshImpressed() {
        return refreshImpressedAd && !globallyDisabled;
    }

    /**
     * Fills the queue from the "ads" key plus the device key suffix, falling back to plain "ads";
     * if both are missing or empty it throws, and applyConfig then disables the placement. Ads
     * that fail to parse, whose cache id is pinned, or whose type has no factory are skipped. Ads
     * appended before a failing entry stay in the queue.
     */
    private void parseAds(JSONObject object) throws JSONException {
        JSONArray ads = object.optJSONArray("ads" + DeviceClassifier.getDeviceClassification().getKeySuffix());
        if (ads == null || ads.length() <= 0) {
            ads = object.optJSONArray("ads");
            if (ads == null || ads.length() <= 0) {
                throw new JSONException("no config ads for panel native");
            }
        }
        String placementImageFit = object.optString("imageFit", "default");

        for (int i = 0; i < ads.length(); i++) {
            JSONObject adObj = ads.getJSONObject(i);
            AdDescriptor descriptor = adParser.parse(adObj);
            if (descriptor == null) {
                continue;
            }

            // The placement-level imageFit is written into the ad's own JSON before it reaches the
            // cache and factory, and an ad's own value wins.
            if (!adObj.has("imageFit")) {
                adObj.put("imageFit", placementImageFit);
            }

            String type = descriptor.type;
            String adId = descriptor.id;
            boolean houseOnly = descriptor.houseOnly;
            // With a non-empty uniqueId, every ad in this placement shares that cache key;
            // otherwise each ad is keyed by its own id.
            String id = !TextUtils.isEmpty(getUniqueId()) ? getUniqueId() : adId;
            boolean isPinned = AdCache.getInstance().isPinned(id);

            if (isPinned) {
                AppLogger.logWarningTagged("PanelNative", String.format(Locale.US, "the id %s had exist in other ad placement and will not work before making it unique", adId));
                continue;
            }

            NativeAdFactory factory = NativeAdFactory.getByType(type);
            if (factory == null) {
                continue;
            }

            // Reuses an ad already cached under this id; only a newly created ad is put in the
            // cache.
            Ad2 cachedAd = AdCache.getInstance().getAd(id, adObj);
            if (cachedAd == null) {
                cachedAd = factory.create(context, factory, adId, adObj, -1, this);

                if (cachedAd != null) {
                    AdCache.getInstance().put(id, cachedAd);
                }
            }

            // A null result from the factory also fails this check, and applyConfig catches the
            // RuntimeException just as it catches the JSON error.
            if (!(cachedAd instanceof AdView)) {
                throw new RuntimeException(type + " type error.");
            }

            if (cachedAd instanceof AdContainer) {
                ((AdContainer) cachedAd).attach(this);
            }

            // Seconds to milliseconds: the default 3600 gives setTimeout(3600000).
            if (periodOfValiditySeconds > 0) {
                cachedAd.setTimeout(periodOfValiditySeconds * 1000);
            }

            // In parallel mode, node events go to the loader instead of this placement.
            append(new AdNode<>((AdView) cachedAd, parallel ? (AdListener<AdNode<AdView>>) adLoader : this, houseOnly));
        }
    }

    public String getPlacementKey() {
        return placementKey;
    }

    /**
     * Returns false when noAdTime is below 1; otherwise it compares the current time minus the
     * manager's config timeout with noAdTime converted to milliseconds. Load and preload are
     * refused while it returns true.
     */
    public boolean isWithinNoAdTime() {
        if (noAdTime < 1) return false;
        long configTimeout = MxAdManager.getInstance().getConfigTimeoutMs();
        return System.currentTimeMillis() - configTimeout < noAdTime * 1000L;
    }

    /**
     * False until applyConfig creates a loader.
     */
    public boolean isAdAvailable() {
        return adLoader != null && adLoader.hasLoaded();
    }

    public boolean loadAd() {
        return loadAdWithOptions(false);
    }

    /**
     * Returns this placement's object only when it exists under placementKey and its "enable"
     * string is exactly "1"; in any other case it sets enabled to false and returns null. enabled
     * is reset to true first, so new config can re-enable a disabled placement.
     */
    private JSONObject selectPlacementConfig(JSONObject array) {
        enabled = true;
        JSONObject placementObj = array.optJSONObject(placementKey);
        if (placementObj == null) {
            enabled = false;
            return null;
        }
        String enabledVal = placementObj.optString("enable");
        if (!"1".equals(enabledVal)) {
            enabled = false;
            return null;
        }
        if (!enabled) {
            return null;
        }
        return placementObj;
    }

    /**
     * Starts a background load of the pending head only when all of these hold: the placement is
     * enabled, preloading is configured, no preload is already running, the no-ad window has
     * passed, and the loader holds nothing. Each refusal is logged, and nothing else changes.
     */
    public void preloadAd(boolean force) {
        if (!enabled) {
            AppLogger.logError("PanelNative", "ad placement is disabled");
            return;
        }

        if (!preload || preloadType != INFINITY) {
            AppLogger.logError("PanelNative", String.format(Locale.US, "preload is %s and preload type is %s", preload, preloadType));
            return;
        }

        if (isWithinNoAdTime()) {
            AppLogger.logError("PanelNative", "in no ad");
            return;
        }

        AdNode<AdView> head = findPending();
        if (head == null) {
            AppLogger.logError("PanelNative", "head is null");
            return;
        }

        if (!adLoader.isEmpty(true)) {
            AppLogger.logError("PanelNative", "doesn't need to preload " + getPlacementKey());
            return;
        }

        // With force the type becomes PRELOAD_ON_AD_LOADED, which makes onAdLoaded swallow the
        // result; with either preload type, onAdFailedToLoad stays silent once no node is left to
        // try.
        setPreloadType(force ? PRELOAD_ON_AD_LOADED : PRELOAD_ON_AD_FAILED);
        AppLogger.logError("PanelNative", "preload ad: " + head.ad.getId() + "\t" + describeLoadType());
        adLoader.handleLoad(head, force, adParams);
    }

    @Override
    public void onAdLoaded(AdNode<AdView> ad, Ad2 ads) {
        AppLogger.logError("PanelNative", "onAdLoaded : " + ads.getId() + "\t" + describeLoadType());
        // A forced preload only fills the loader: listeners are not told, and loaded keeps its
        // value.
        if (preloadType == PRELOAD_ON_AD_LOADED) {
            return;
        }

        loaded = true;
        notifyAdLoaded(ads);
    }

    @Override
    public void onAdImpression(AdNode<AdView> node, Ad2 ad) {
        notifyAdOpened(ad);
    }

    @Override
    public void onAdConfigChanged(AdNode<AdView> node) {
    }

    public void removeListener(AdListener<PanelNativePlacement> l) {
        listeners.remove(l);
    }

    /**
     * Duplicates, judged by equals, are ignored; listeners are held strongly until removeListener.
     */
    public void addListener(AdListener<PanelNativePlacement> l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    @Override
    public AdView firstLoaded() {
        if (adLoader == null) {
            return null;
        }

        return adLoader.getBestAd();
    }

    @Override
    public void onAdClicked(AdNode<AdView> node, Ad2 ad) {
        // A click triggers a forced preload, so a replacement is already being fetched when
        // listeners hear about the click.
        preloadAd(true);
        notifyAdClicked(ad);
    }

    /**
     * Returns true only when a load was handed to the loader. It refuses when the placement is
     * disabled, when ifNotPreloaded is set and an ad already loaded, inside the no-ad window, or
     * when noNeedToLoad(alwaysLoad) says the loader already holds an ad.
     */
    public boolean tryLoad(boolean alwaysLoad, boolean ifNotPreloaded) {
        if (!enabled) {
            return false;
        }
        if (ifNotPreloaded && loaded) {
            return false;
        }
        if (isWithinNoAdTime()) {
            return false;
        }
        // Set before the noNeedToLoad check, so even a call that then returns false ends preload
        // mode and lets load events reach listeners again.
        setPreloadType(INFINITY);
        boolean doesntNeedsLoad = noNeedToLoad(alwaysLoad);
        if (doesntNeedsLoad) {
            return false;
        }
        AdNode<AdView> head = findPending();
        if (head != null) {
            adLoader.handleLoad(head, false, adParams);
            return true;
        }

        return false;
    }

    public boolean loadAdWithOptions(boolean force) {
        return tryLoad(force, false);
    }

    /**
     * Reads this placement's settings from its JSON object, rebuilds the loader with
     * AdChain.create and then parses the ads; any failure while parsing disables the placement.
     * The parallel key is looked up with the device key suffix first.
     */
    public void applyConfig(JSONObject object) {
        String suffix = DeviceClassifier.getDeviceClassification().getKeySuffix();
        if (object.has("parallel" + suffix)) {
            parallel = object.optBoolean("parallel" + suffix, false);
        } else {
            parallel = object.optBoolean("parallel", false);
        }


        preload = object.optBoolean("preload", false);
        boolean preloadForStartUp = object.optBoolean("preloadForStartup", false);
        refreshImpressedAd = object.optBoolean("refreshImpressedAd", false);
        boolean refreshImpressedBannerAd = object.optBoolean("refreshImpressedBannerAd", false);

        boolean exclusive = object.optBoolean("exclusive", true);
        boolean inAllView = object.optBoolean("inAllView", true);

        noAdTime = object.optLong("noAdTime", 0);

        final String style = object.optString("style", "default");
        final boolean isScrollable = object.optBoolean("isScrollable", true);

        final int startPosition = object.optInt("startPosition", 8);
        final int fixedInterval = object.optInt("interval", 15);

        //Ad refresh
        final int survivalTime = object.optInt("loadedAdRefreshRateInSeconds", -1);
        final int failedAdRefreshRateInSeconds = object.optInt("failedAdRefreshRateInSeconds", -1);
        final int failedAdRequestThreshold = object.optInt("failedAdRequestThreshold", 3);
        final int distanceFromPrevious = object.optInt("distanceFromPrevious", -1);
        final int timeIntervalInSec = object.optInt("timeIntervalInSec", 30);
        final int displayTimeInSec = object.optInt("displayTimeInSec", 30);
        final int startTimeInSec = object.optInt("startTimeInSec", -1);
        if (object.opt("cacheView") != null) {
            final boolean cacheView = object.optBoolean("cacheView", true);
        }
        try {
            // A missing key or a non-numeric value throws and lands in the catch; zero or negative
            // values are also folded to -1, and -1 then becomes 3600 below.
            periodOfValiditySeconds = Integer.parseInt(object.getString("periodOfValiditySeconds"));
            if (periodOfValiditySeconds <= 0) {
                periodOfValiditySeconds = -1;
            }
        } catch (Exception e) {
            periodOfValiditySeconds = -1;
        }
        if (periodOfValiditySeconds == -1) {
            periodOfValiditySeconds = 60 * 60; // default 3600 seconds || 60 minutes
        }
        // Must come before parseAds, which wires parallel nodes to this loader.
        adLoader = AdChain.create(parallel, this, this, object);
        try {
            parseAds(object);
        } catch (Exception e) {
            e.printStackTrace();
            this.enabled = false;
        }
    }

    @Override
    public void onAdCompleted(AdNode<AdView> node, Ad2 ad) {
        if (!canRefreshImpressed()) {
            return;
        }
        // Refresh happens only when it is allowed and more than the native refresh interval has
        // passed since the last onAdStarted.
        boolean overTime = isNoAdTimeOver();
        if (!overTime) {
            return;
        }
        // resetLoaded clears the flag, so later tryLoad calls with ifNotPreloaded are not blocked
        // by the ad just shown.
        releaseLoader();
        resetLoaded();
        loadAd();
    }

    /**
     * True when the loader exists and is not empty for the given force flag; with no loader it
     * returns false.
     */
    public boolean noNeedToLoad(boolean force) {
        return adLoader != null && !adLoader.isEmpty(force);
    }

    private void setPreloadType(int type) {
        this.preloadType = type;
    }

    public void setNoAdTime(long noAdTime) {
        this.noAdTime = noAdTime;
    }

    /**
     * Applies a placement object directly, skipping the key lookup and enable check of
     * onConfigUpdated, and notifies no listeners.
     */
    public void updateConfig(JSONObject object) {
        enabled = true;
        applyConfig(object);
    }

    public void onConfigUpdated(JSONObject response) {
        // applyConfig is reached only with a non-null object. Listeners get onAdConfigChanged whatever
        // the outcome.
        JSONObject placementObj = selectPlacementConfig(response);
        if (enabled) {
            applyConfig(placementObj);
        }

        if (placementListener != null) {
            placementListener.onAdConfigChanged(this);
        }

        for (AdListener<PanelNativePlacement> l : listeners) {
            l.onAdConfigChanged(this);
        }

        if (weakListener != null) {
            AdListener<PanelNativePlacement> l = weakListener.get();
            if (l != null) {
                l.onAdConfigChanged(this);
            }
        }
    }

    /**
     * Returns the first node after startAfter whose ad is not closed, or null; a null start or the
     * last node gives null.
     */
    private AdNode<AdView> findNextUnloaded(AdNode<AdView> startAfter) {
        AdNode<AdView> adAdNode = startAfter == null ? null : startAfter.next;

        while (adAdNode != null) {
            if (!adAdNode.ad.isClosed()) {
                return adAdNode;
            }

            adAdNode = adAdNode.next;
        }

        return null;
    }

    /**
     * Each notify method posts a runnable to the main looper that calls placementListener, then
     * every registered listener, then the weak listener if it is still alive.
     */
    private void notifyAdOpened(final Ad2 ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.logError("PanelNative", "onAdOpened : " + ad.getId());

                if (placementListener != null) {
                    placementListener.onAdOpened(PanelNativePlacement.this, ad);
                }
                for (AdListener<PanelNativePlacement> l : listeners) {
                    l.onAdOpened(PanelNativePlacement.this, ad);
                }
                if (weakListener != null) {
                    AdListener<PanelNativePlacement> l = weakListener.get();
                    if (l != null) {
                        l.onAdOpened(PanelNativePlacement.this, ad);
                    }
                }
            }
        });
    }

    @Override
    public void onAdOpened(AdNode<AdView> node, Ad2 ad) {

    }

    @Override
    public void onAdClosed(AdNode<AdView> node, Ad2 ad) {
        AppLogger.logError("PanelNative", "onAdClosed : " + ad.getId());
    }

    private void notifyAdClicked(final Ad2 ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.logError("PanelNative", "onAdClicked : " + ad.getId());
                // Before the usual listeners, the manager-wide JSON config listener, if any,
                // receives the ad through its onAdClosed callback.
                final MxAdManager.AdListener mxAdListener = MxAdManager.getJsonConfigListener();
                if (mxAdListener != null) {
                    mxAdListener.onAdClosed(ad);
                }
                if (placementListener != null) {
                    placementListener.onAdClicked(PanelNativePlacement.this, ad);
                }
                for (AdListener<PanelNativePlacement> l : listeners) {
                    l.onAdClicked(PanelNativePlacement.this, ad);
                }
                if (weakListener != null) {
                    AdListener<PanelNativePlacement> l = weakListener.get();
                    if (l != null) {
                        l.onAdClicked(PanelNativePlacement.this, ad);
                    }
                }
            }
        });
    }

    /**
     * Tries these steps in order: reloading the first closed node for error -900000, then loading
     * the next not-closed node after the failed one, and only then reporting. Nothing is reported
     * during a preload. After reporting, a placement without impressed refresh marks itself loaded
     * and starts a preload, and one with refresh retries loadAd.
     */
    @Override
    public void onAdFailedToLoad(AdNode<AdView> node, Ad2 ad, int errorCode) {
        AppLogger.logWarningTagged("PanelNative", "onAdFailedToLoad : " + ad.getId() + "\terrorCode:" + errorCode);
        if (errorCode == -900000) {
            AdNode<AdView> head = findLoadedAd();
            if (head != null) {
                head.ad.load();
                return;
            }
        }
        AdNode<AdView> next = findNextUnloaded(node);
        if (next != null) {
            next.ad.load();
            return;
        }

        if (preloadType != INFINITY) {
            return;
        }

        notifyAdFailed(ad, errorCode);
        boolean canRefresh = canRefreshImpressed();
        if (!canRefresh) {
            // Marking loaded stops tryLoad calls with ifNotPreloaded from retrying straight away;
            // preloadAd can proceed because preloadType is INFINITY here.
            this.loaded = true;
            preloadAd(false);
            return;
        }

        // failureCount values 0, 1 and 2 each retry once; at 3 the failure is final.
        if (failureCount < 3) {
            resetLoaded();
            loadAd();
            failureCount++;
        }
    }

    /**
     * When non-empty, it replaces each ad's own id as its cache key in parseAds.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public void onAdSkipped(AdNode<AdView> node, Ad2 ad) {
        // A skipped ad is reported to listeners as a click.
        notifyAdClicked(ad);
    }

    private void notifyAdFailed(final Ad2 ad, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (placementListener != null) {
                    placementListener.onAdFailedToLoad(PanelNativePlacement.this, ad, errorCode);
                }
                for (AdListener<PanelNativePlacement> l : listeners) {
                    l.onAdFailedToLoad(PanelNativePlacement.this, ad, errorCode);
                }
                if (weakListener != null) {
                    AdListener<PanelNativePlacement> l = weakListener.get();
                    if (l != null) {
                        l.onAdFailedToLoad(PanelNativePlacement.this, ad, errorCode);
                    }
                }
            }
        });
    }

    private void notifyAdLoaded(final Ad2 ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (placementListener != null) {
                    placementListener.onAdLoaded(PanelNativePlacement.this, ad);
                }
                for (AdListener<PanelNativePlacement> l : listeners) {
                    l.onAdLoaded(PanelNativePlacement.this, ad);
                }
                if (weakListener != null) {
                    AdListener<PanelNativePlacement> l = weakListener.get();
                    if (l != null) {
                        l.onAdLoaded(PanelNativePlacement.this, ad);
                    }
                }
            }
        });
    }

    @Override
    public void onAdStarted(AdNode<AdView> node, Ad2 ad) {
        // Feeds isNoAdTimeOver, which gates the refresh in onAdCompleted.
        lastShownTime = System.currentTimeMillis();
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Stores the header parameters passed to every later handleLoad; when a loader already exists,
     * they are also pushed to it with the queue head right away.
     */
    @Override
    public void onConfigReady(HeaderSource adParams) {
        this.adParams = adParams;
        if (adLoader != null) {
            adLoader.applyConfig(getHead(), adParams);
        }
    }
}
