/*
 * Fetches a single ad offer from a server and delivers it to callers on the main thread. load
 * registers the caller's listener, answers at once from AdLoadCache when an offer is already held,
 * and otherwise runs a LoadTask on a shared cached thread pool. The task builds the request URL,
 * performs the HTTP call, parses the offer, rejects offers whose target app is installed, and
 * preloads its images. Each of these outcomes goes through the private loadListener, which caches
 * successful offers and posts the result to the listeners registered for that placement, then
 * unregisters them.
 */
package com.torvitec.monetize.v2.loader;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.v2.admob.NativeAdFactory;
import com.torvitec.monetize.v2.admob.Offer;
import com.torvitec.monetize.v2.utils.AdImageCache;
import com.torvitec.monetize.v2.utils.AdLoadCache;

import app.ads.util.AdUtils;
import app.ads.util.StreamUtils;
import app.log.AppLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AdLoader {
    private static final String TAG = "a";
    private static volatile AdLoader instance;

    /**
     * Static but assigned in the constructor, so it exists only once getInstance has created the
     * singleton.
     */
    private static ExecutorService executor;

    private Context appContext;

    private Handler mainHandler;

    /**
     * Pending callbacks keyed by placement id, guarded by the AdLoader.class lock. Pair equality
     * covers both fields, so adding the same listener twice for one placement stores it once.
     */
    private Set<Pair<String, LoadListener>> listeners = new HashSet<>();

    /**
     * Sink for network load outcomes; its methods are called on the worker thread, while the
     * notifications they trigger run on the main thread.
     */
    private LoadListener loadListener = new LoadListener() {
        @Override
        public void onLoaded(String placementId, Offer offer) {
            AdLoadCache.getInstance().cacheAd(offer.getId(), offer);

            notifyListeners(placementId, offer, 0, null);
        }

        @Override
        public void onError(String placementId, int error, String msg) {
            notifyListeners(placementId, null, error, msg);
            reportError(msg);
        }
    };

    public interface LoadListener {
        void onError(String placementId, int error, String msg);

        void onLoaded(String placementId, Offer offer);
    }

    private static void reportError(String msg) {
        logError(msg);
    }

    private static void logError(String msg) {
        AdUtils.logMessage("AD ERROR - Load SERVER ad response error " + msg);
        AppLogger.logWarningTagged(TAG, "AD ERROR - Load SERVER ad response error " + msg);
    }

    private String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    private class LoadTask implements Runnable {

        private String placementId;
        private String adUnit;
        private String baseUrl;

        public LoadTask(String adUnit, String placementId, String url) {
            this.placementId = placementId;
            this.adUnit = adUnit;
            this.baseUrl = url;
        }

        @Override
        public void run() {

            // Runs on an executor thread, so the network and image work below stays off the main
            // thread.
            fetchAd(placementId, UrlParams.appendParams(
                    baseUrl,
                    buildRequest(adUnit, placementId)
            ));
        }



    }

    private AdLoader(Context context) {
        // Holds the application context rather than the caller's, so the long-lived singleton does
        // not retain a shorter-lived context.
        this.appContext = context.getApplicationContext();
        executor = Executors.newCachedThreadPool();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader(context);
                }
            }
        }

        return instance;
    }

    private void fetchAd(String placementId, String url) {
        if (TextUtils.isEmpty(url)) {
            loadListener.onError(placementId, -1, "");
            return;
        }

        JSONObject obj = null;
        HttpURLConnection conn = null;

        // Sentinel status kept when no response code was read, as when the connection throws;
        // errorString stays unknown for a non-200 reply without an exception.
        int status = -100001;
        String errorString = "unknown";
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(60 * 1000);
            status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                obj = new JSONObject(StreamUtils.readToString(conn.getInputStream(), "UTF-8"));
            }
        } catch (Exception e) {

            errorString = e.getMessage();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A null offer is reported with whatever status and errorString the request left; for
        // example, if a 404 reply leaves obj null and fromJson returns null, the error is 404 with
        // message unknown.
        Offer offer = Offer.fromJson(obj, placementId);
        if (offer == null) {
            loadListener.onError(placementId, status, errorString);
            return;
        }

        //check if the target app of current offer was installed or not
        if (AdDeviceUtils.isAppInstalled(appContext, offer.getTargetPackageName())) {
            // Error code -10001 marks an offer skipped because its target package is already on
            // the device.
            loadListener.onError(placementId, -10001, String.format(Locale.US, "%s %s", offer.getTargetPackageName(), " has installed."));
            return;
        }

        dispatchResult(placementId, offer);

    }

    public void load(String serverUrl, String adUnit, String placementId, LoadListener loadListener) {

        // Registered before the cache check so the cached path, which posts through
        // notifyListeners, reaches this listener too. The parameter shadows the loadListener
        // field.
        addListener(placementId, loadListener);

        AdLoadCache cache = AdLoadCache.getInstance();
        Offer.identity(placementId);
        Offer adOffer = cache.getCachedAd(placementId);
        if (adOffer != null) {
            // A cached offer bypasses the network and the internal sink, so it is not cached
            // again.
            notifyListeners(placementId, adOffer, 0, null);
            return;
        }

        executor.execute(new LoadTask(adUnit, placementId, serverUrl));
    }

    public void addListener(String placementId, LoadListener loadListener) {
        if (loadListener == null) {
            return;
        }
        // Same lock as notifyListeners, since registration can come from any thread while
        // notification iterates on the main thread.
        synchronized (AdLoader.class) {
            listeners.add(new Pair<String, LoadListener>(placementId, loadListener));
        }
    }

    private void notifyListeners(final String placementId, Offer offer, int error, String msg) {
        final Offer result = offer;
        final int err = error;
        final String errorMsg = msg;
        // Captured values are posted to the main looper, so every LoadListener callback runs on
        // the main thread. Listeners added for this placement before the runnable executes are
        // notified as well.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AdLoader.class) {
                    for (Pair<String, LoadListener> l : listeners) {
                        if (!TextUtils.equals(l.first, placementId)) {
                            continue;
                        }
                        if (result != null) {
                            l.second.onLoaded(placementId, result);
                        } else {
                            l.second.onError(placementId, err, errorMsg);
                        }
                    }
                    //remove the listeners have the same placement id, when they all have been notified.
                    for (Iterator<Pair<String, LoadListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
                        Pair<String, LoadListener> p = iterator.next();
                        if (TextUtils.equals(p.first, placementId)) {
                            iterator.remove();
                        }
                    }
                }
            }
        });

    }

    private AdRequest buildRequest(String adUnit, String placementId) {

        // Strategy parameters come first; the id, android_version, package_name and locale put
        // afterwards replace any strategy values under the same keys.
        AdRequest request = MxAdManager.getInstance().getAdStrategy().getRequestParams(NativeAdFactory.getByType(adUnit), placementId);

        return AdRequest.of(request == null ? null : request.params)
                .put("id", orEmpty(placementId))
                .put("android_version", String.valueOf(Build.VERSION.SDK_INT))
                .put("package_name", appContext.getPackageName())
                .put("locale", AdDeviceUtils.getLocale(appContext))
                .build();
    }

    private Rect getIconSize() {
        // Half the screen width, rounded to nearest: a width of 1081 gives 540.5 + 0.5 = 541, and
        // a width of 1080 gives 540.
        int size = (int) (AdDeviceUtils.getScreenWidth(appContext) / 2f + 0.5);

        return new Rect(0, 0, size, size);
    }

    private void dispatchResult(String placementId, Offer offer) {

        // With no icon, cover or interstitial URL there is nothing to preload, so the offer is
        // delivered immediately.
        if (TextUtils.isEmpty(offer.getIcon()) &&
                TextUtils.isEmpty(offer.getCover()) &&
                TextUtils.isEmpty(offer.getInterstitialUrl())) {
            loadListener.onLoaded(placementId, offer);
            return;
        }

        // Starts true so absent images do not block; each present image must load to a non-null
        // result. Example: the icon loads but the cover returns null, so isReady ends false and
        // error -100003 is reported.
        boolean isReady = true;
        if (!TextUtils.isEmpty(offer.getIcon())) {
            isReady = AdImageCache.getInstance(appContext).loadImage(offer.getIcon(), getIconSize()) != null;
        }

        if (!TextUtils.isEmpty(offer.getCover())) {
            isReady &= AdImageCache.getInstance(appContext).loadImage(offer.getCover(), getScreenSize()) != null;
        }

        if (!TextUtils.isEmpty(offer.getInterstitialUrl())) {
            isReady &= AdImageCache.getInstance(appContext).loadImage(offer.getInterstitialUrl(), getScreenSize()) != null;
        }

        if (isReady) {
            loadListener.onLoaded(placementId, offer);
        } else {
            loadListener.onError(placementId, -100003, "");
        }

    }

    private Rect getScreenSize() {
        int width = AdDeviceUtils.getScreenWidth(appContext);
        int height = AdDeviceUtils.getScreenHeight(appContext);
        return new Rect(0, 0, width, height);
    }
}
