/*
 * Manages one placement's in-app video ads. load first looks in the queue for a valid CachedAd; if
 * there is none, it creates a Loader that builds an InAppAdView and starts its request. The loader
 * turns the view's callbacks into owner calls that fill the queue, send AdTracking events and
 * notify the AdListener. getRenderer hands out the current ad's renderer and takes a fresh one
 * from the queue once the current ad is missing, shown or clicked. A non-null loader marks a load
 * in progress; loading, failure or a NO_SUCH_ID dismiss clears it.
 */
package com.torvitec.monetize.inappad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.mxads.util.AbstractAdListener;
import com.torvitec.monetize.mxads.util.AdPreferences;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.admob.CachedAd;
import com.torvitec.monetize.v2.placement.ViewAd;
import com.torvitec.monetize.v2.placement.ViewAdRenderer;
import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdTracking;

import app.log.AppLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class InAppVideoAd implements ViewAd, ConfigListener {

    private String adId;
    private String adType;
    private Context context;
    private CachedAd currentAd;
    /**
     * Filled by the loader's cacheAd. getRenderer takes ads out of it, and releaseAd removes them.
     */
    private LinkedList<CachedAd> adQueue = new LinkedList<>();
    private AdListener listener;
    /**
     * Non-null while a request runs; load refuses to start a second one meanwhile.
     */
    private Loader loader;
    private Handler handler = new Handler(Looper.getMainLooper());
    private final JSONObject config;
    /**
     * Passed to each new Loader and updated from the view's expiry when an ad is cached.
     */
    private int timeToExpire;

    public InAppVideoAd(Context context, String id, String adType, JSONObject config) {
        this.context = context;
        this.adId = id;
        this.adType = adType;
        this.config = config;
    }

    /**
     * onAdLoaded always returns true, so this is true exactly when a valid queued ad exists. That
     * ad stays queued until getRenderer takes it.
     */
    private boolean useCachedAd() {
        CachedAd ad = CachedAd.findFirstValid(adQueue);
        if(ad == null) {
            return false;
        } else {
            return onAdLoaded(ad, true);
        }
    }

    private void notifyLoadFailed() {
        // Clears the loader first, so a later load call can start a new request.
        loader = null;
        AdListener listener = this.listener;
        if(listener != null) {
            listener.onAdFailedToLoad(this, this, 1000008);
        }
    }

    public boolean isCurrentAdClicked() {
        return currentAd != null && currentAd.isClicked();
    }

    @Override
    public JSONObject getConfig() {
        return config;
    }

    @Override
    public ViewAdRenderer getRenderer() {
        // A shown or clicked ad is not reused. The next valid queued ad becomes current and leaves
        // the queue, and the result may be null.
        if (currentAd == null || !(currentAd.getAd() instanceof ViewAdRenderer) || isCurrentAdShown() || isCurrentAdClicked()) {
            currentAd = CachedAd.findFirstValid(adQueue);
            adQueue.remove(currentAd);
        }
        return currentAd != null && currentAd.getAd() instanceof ViewAdRenderer ? (ViewAdRenderer) currentAd.getAd() : null;
    }

    protected Loader createLoader() {
        return new Loader(this, context, adId, adType, timeToExpire, config);
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public String getType() {
        return adType;
    }

    public boolean isCurrentAdShown() {
        return currentAd != null && currentAd.isShown();
    }

    public boolean isCurrentAdExpired() {
        return CachedAd.isExpired(currentAd);
    }

    @Override
    public boolean isLoaded() {
        // True when the current ad is still usable or the queue holds a valid one.
        return !isCurrentAdExpired() || CachedAd.findFirstValid(adQueue) != null;
    }

    private void expireAds(Reason reason) {
        // Expired queue entries are released as EXPIRED; the current ad is released with the
        // caller's reason. Valid queued ads stay.
        for (CachedAd _ad : CachedAd.filterExpired(adQueue)) {
            releaseAd(_ad, Reason.EXPIRED);
        }
        releaseAd(currentAd, reason);
        currentAd = null;
    }

    @Override
    public boolean isLoading() {
        return loader != null;
    }

    private void onAdClicked(CachedAd ad, Map<String, Object> extraInfo) {
        if(ad != null) {
            // Marking the ad clicked makes the next getRenderer call pick a fresh ad.
            ad.setClicked(true);
            AdTracking.sendAdEvent(AdEvent.CLICKED, AdTracking.buildParamsWithExtras(this, ad.getRequestTime(), extraInfo));
        }
        AdListener listener = this.listener;
        if(listener != null) {
            listener.onAdClicked(this, this);
        }
    }

    @Override
    public void load() {
        if(loader != null) {
            // A second call during a load is logged and ignored.
            AppLogger.logError("MXAdInAppVideo","load ad when it is already in loading. %s", adId);
            return;
        }
        if(useCachedAd()) {
            return;
        }
        loader = createLoader();
        loader.load();
    }

    public void setTimeToExpire(int timeToExpire) {
        this.timeToExpire = timeToExpire;
    }

    private void onAdShown(CachedAd ad, Map<String, Object> extraInfo) {
        if(ad == null) {
            return;
        }
        // The shown flag stops getRenderer from reusing this ad and stops releaseAd from sending
        // NOT_SHOWN for it.
        ad.setShown(true);
        AppLogger.logValueTagged("MXAdInAppVideo", "impression : " + adId + "\tad:" + ad.getAd());
        AdTracking.sendAdEvent(AdEvent.SHOWN, AdTracking.buildParamsWithExtras(this, ad.getRequestTime(), extraInfo));
        AdListener listener = this.listener;
        if(listener != null) {
            listener.onAdOpened(this, this);
        }
    }

    @Override
    public void dismiss(Reason reason) {
        expireAds(reason);
        Loader loader = this.loader;
        // Only NO_SUCH_ID cancels the running load. With other reasons the load goes on and may
        // still report onAdLoaded.
        if (loader != null && reason == Reason.NO_SUCH_ID) {
            loader.cancel();
            this.loader = null;
        }
    }

    private void releaseAd(CachedAd ad, Reason reason) {
        if(ad == null) {
            return;
        }
        adQueue.remove(ad);
        Object inAppAd = ad.getAd();
        // Marked taken before the shown check, so shown ads are flagged too and only skip the
        // NOT_SHOWN event.
        ad.setTaken(true);
        AppLogger.logError("MXAdInAppVideo","release ad, id:" + adId + "\tad:" + inAppAd);
        if(ad.isShown()) {
            return;
        }
        AdTracking.sendAdEventWithReason(AdEvent.NOT_SHOWN, ad, reason.name());
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    private boolean onAdLoaded(CachedAd ad, boolean fromCache) {
        AppLogger.logValueTagged("MXAdInAppVideo","loaded inapp-video suggested  id:" + adId + "\tad:" + ad.getAd() + "\tfrom " + (fromCache?"cache":"ad server"));
        // Clears the loader for both cached and fresh ads, so a new load may start afterwards.
        loader = null;
        AdListener listener = this.listener;
        if(listener != null) {
            listener.onAdLoaded(this, this);
        }
        return true;
    }

    @Override
    public void onConfigReady(HeaderSource source) {
        // Only a source with priority 1 resets the ads: the saved response is cleared and every ad
        // is expired with RESET_ADS.
        if(source == null || source.getPriority() != 1) {
            return;
        }
        AdPreferences.saveAdResponse(context, adId, null);
        expireAds(Reason.RESET_ADS);
    }

    private void onAdClosed(CachedAd ad, Map<String, Object> extraInfo) {
        if(ad != null) {
            AdTracking.sendAdEvent(AdEvent.CLOSED, AdTracking.buildParamsWithExtras(this, ad.getRequestTime(), extraInfo));
        }
        AdListener listener = this.listener;
        if(listener != null) {
            listener.onAdClosed(this, this);
        }
    }

    private void onLoadFailed(long startTime, int error) {
        // Clearing the loader before notifying lets the listener call load again from the
        // callback.
        loader = null;
        AdTracking.sendAdEvent(AdEvent.LOAD_FAIL, AdTracking.buildErrorParamsFromCode(this, error, startTime));
        AdListener listener = this.listener;
        if(listener != null) {
            listener.onAdFailedToLoad(this, this, error);
        }
    }

    /**
     * Runs one request. Callback mapping: onAdShown reports the impression, onAdClicked the
     * click, and onAdClosed with a map the close.
     */
    public static class Loader {

        protected final Context context;
        protected final String placementId;
        protected final JSONObject config;
        protected final InAppVideoAd owner;
        protected String adType;
        private InAppAdView adView;
        private CachedAd loadedAd;
        /**
         * Set by cancel. Error and load-success callbacks check it, but a fetched ad still joins
         * the owner's queue.
         */
        boolean cancelled;
        private Runnable retryRunnable;
        private long startTime;

        public Loader(InAppVideoAd owner, Context context, String placementId, String adType, int timeToExpire, JSONObject config) {
            this.owner = owner;
            this.context = context;
            this.placementId = placementId;
            this.config = config;
            this.adType = adType;
        }

        private void requestAd() {
            adView = new InAppAdView(context, placementId, config, new AbstractAdListener() {
                @Override
                public void onAdShown() {
                    // loadedAd is null until an ad is cached. The owner's onAdShown then returns
                    // early, while onAdClicked still notifies the listener.
                    owner.onAdShown(loadedAd, adView.getRequestMap());
                }

                @Override
                public void onAdFetched() {
                    CachedAd.CachedAdBuilder builder = CachedAd.newBuilder();
                    builder.setPlacementId(placementId);
                    builder.setType(adType);
                    // A fetched ad uses the view's own load time as its request time, while
                    // onCachedAdReady below uses the loader's start time and also sends
                    // LOAD_SUCCESS.
                    builder.setLifetime(adView.getTimeToExpire());
                    builder.setRequestTime(adView.getLoadTime());
                    builder.setAd(adView);
                    cacheAd(builder.build());
                }

                @Override
                public void onAdClicked() {
                    owner.onAdClicked(loadedAd, adView.getRequestMap());
                }

                @Override
                public void onError(int errorCode) {
                    // After a cancel, failures are not reported, so the dismissed owner gets no
                    // callback.
                    if (!cancelled) {
                        owner.onLoadFailed(startTime, errorCode);
                    }
                }

                @Override
                public void onAdClosed(Map<String, Object> map) {
                    Map<String, Object> requestMap = adView.getRequestMap();
                    // The close details are added over the request parameters, and an absent
                    // request map is replaced with an empty one.
                    if (requestMap == null) {
                        requestMap = new HashMap<>();
                    }
                    if (map != null && !map.isEmpty()) {
                        requestMap.putAll(map);
                    }
                    owner.onAdClosed(loadedAd, requestMap);
                }

                @Override
                public void onCachedAdReady() {
                    CachedAd.CachedAdBuilder builder = CachedAd.newBuilder();
                    builder.setPlacementId(placementId);
                    builder.setType(adType);
                    builder.setLifetime(adView.getTimeToExpire());
                    builder.setRequestTime(startTime);
                    builder.setAd(adView);
                    CachedAd ad = builder.build();
                    AdTracking.sendAdEvent(AdEvent.LOAD_SUCCESS, AdTracking.buildParamsWithExtras(owner, startTime, adView.getRequestMap()));
                    cacheAd(ad);
                }

                private void cacheAd(CachedAd ad) {
                    loadedAd = ad;
                    // The ad is queued and the owner's expiry updated even when cancelled; only
                    // the load notification is skipped.
                    owner.adQueue.add(ad);
                    owner.setTimeToExpire(adView.getTimeToExpire());
                    if (!cancelled) {
                        owner.onAdLoaded(ad, false);
                    }
                }
            });
            boolean requested = adView.loadAd();
            if (requested) {
                // AD_REQUEST is sent only when the view actually issued a request.
                AdTracking.sendAdEvent(AdEvent.AD_REQUEST, AdTracking.buildParams(owner, startTime));
            }
        }

        public void load() {
            AppLogger.logValueTagged("MXAdInAppVideo", "load : " + placementId);
            try {
                startTime = System.currentTimeMillis();
                requestAd();
            } catch (Throwable t) {
                t.printStackTrace();
                adView = null;
                scheduleRetry();
            }
        }

        void scheduleRetry() {
            // The request is not repeated. After 100 ms the owner reports a failed load, unless
            // the loader was cancelled meanwhile.
            retryRunnable = () -> {
                retryRunnable = null;
                if (!cancelled) {
                    owner.notifyLoadFailed();
                }
            };
            owner.handler.postDelayed(retryRunnable, 100);
        }

        public void cancel() {
            // Only sets the flag; the request already running is left to finish, and the callbacks
            // check the flag.
            cancelled = true;
        }
    }

}
