/*
 * Loads one full-screen ad for an ad type and shows it through MXAdActivity. loadAd serves a fresh
 * copy from the preferences cache when one exists and otherwise fetches from the ad server. A
 * fetch sends an HTTP GET whose String result arrives in onSuccess, is parsed and cached on
 * AdManager's executor, and is passed to the main thread, where the listener hears onAdFetched. A
 * cache hit calls onCachedAdReady at once. showAd passes the listener to AdCallbackHolder, starts
 * the activity, and clears the held response and the cache, so loadAd does not serve that response
 * again.
 */
package com.torvitec.monetize.mxads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvitec.monetize.network.HttpClient;
import com.torvitec.monetize.network.HttpClient.ResponseCallback;
import com.torvitec.monetize.network.ResponseHelper;
import com.torvitec.monetize.mxads.interstitial.MXAdActivity;
import com.torvitec.monetize.mxads.response.ad.AdDetail;
import com.torvitec.monetize.mxads.response.ad.AdPayload;
import com.torvitec.monetize.mxads.response.ad.AdResponse;

import java.util.HashMap;
import java.util.Map;

public class MXAdRequest implements ResponseCallback {

    private final String adType;
    private final Context context;
    private final boolean preloadEnabled;
    private AdListener listener;
    /**
     * Tracking IDs of the current ad, refilled from each applied response; getRequestParams hands
     * out a copy.
     */
    private HashMap<String,Object> requestParams = new HashMap<>();
    private AdResponse adResponse;
    /**
     * Posts parse results back to the main thread, where handleAdResponse and parse errors reach
     * the listener.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True once a response has been applied, from cache or network, until showAd or a new fetch
     * clears it.
     */
    public boolean hasAd() {
        return this.adResponse != null;
    }

    // ================= LIFECYCLE / CACHE =================

    public boolean loadAd() {
        // Cleared at once, so old IDs are not reported while a network fetch is pending.
        this.requestParams.clear();
        AdResponse cachedResponse = AdPreferences.loadAdResponse(context, adType);
        if (cachedResponse != null) {
            applyResponse(cachedResponse, true);
            // Returns false on a cache hit, where the listener has already been told, and true
            // when a network request has started.
            return false;
        } else {
            fetchAd();
            return true;
        }
    }

    public void clearCache() {
        saveToCache(null);
    }

    /**
     * Needs a prior onAdFetched or onCachedAdReady; otherwise adResponse is null when it is passed
     * to MXAdActivity.start.
     */
    public final void showAd() {
        // Set before the activity starts, and replaces any listener an earlier request left in the
        // holder.
        AdCallbackHolder.setAdListener(listener);
        MXAdActivity.start(context, adResponse);
        // Dropping the response and the cache makes a later loadAd fetch a new ad.
        adResponse = null;
        clearCache();
    }

    // ================= BUILDER =================

    public static final class Builder {
        private final Context context;
        private final String adType;
        private AdListener listener;
        private boolean preloadEnabled;

        public Builder(Context context, String adType) {
            this.context = context;
            this.adType = adType;
        }

        /**
         * The listener must be set before build, because every callback calls it without a null
         * check.
         */
        public Builder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Defaults to false. When true, preloadMedia loads a banner image or prepares a video, but
         * only for network responses, not cache hits.
         */
        public Builder setPreloadEnabled(boolean enabled) {
            this.preloadEnabled = enabled;
            return this;
        }

        public MXAdRequest build() {
            return new MXAdRequest(this);
        }
    }

    private Map<String, String> buildAdTypeMap(String adType) {
        Map<String,String> queryParams = new HashMap<>();
        queryParams.put("adType", adType);
        return queryParams;
    }

    /**
     * Network path only: it preloads media before notifying the listener, while the cache path in
     * loadAd goes straight to applyResponse.
     */
    private void handleAdResponse(AdResponse response) {
        this.adResponse = response;
        preloadMedia(response);
        applyResponse(response, false);
    }

    private Map<String,String> createBaseParams(){
        return new HashMap<String, String>(){{
            // requestTime carries the send time in epoch milliseconds.
            put("requestTime",String.valueOf(System.currentTimeMillis()));
        }};
    }


    private void fetchAd() {
        // Cleared first, so hasAd is false while the request is in flight.
        adResponse = null;
        Map<String,String> params = createBaseParams();
        // With a valid SG token, the request goes to ad/sgfetch and carries the token; otherwise
        // it goes to ad/fetch without it. Both paths resolve against AdManager's server URL.
        if (SgTokenManager.getInstance().hasValidToken()) {
            params.put("sgToken", SgTokenManager.getInstance().getTokenValue());
            HttpClient.get(AdManager.getInstance().buildUrl("ad/sgfetch"),
                    buildAdTypeMap(adType), params, String.class, this);
        }else {
            HttpClient.get(AdManager.getInstance().buildUrl("ad/fetch"),
                    buildAdTypeMap(adType), params, String.class, this);
        }
    }

    // ================= PRIVATE =================

    private MXAdRequest(Builder b) {
        this.context = b.context;
        this.adType = b.adType;
        this.listener = b.listener;
        this.preloadEnabled = b.preloadEnabled;
    }

    // ================= CALLBACKS =================

    @Override
    public void onSuccess(Object data) {
        // The cast holds because fetchAd asks HttpClient for String.class.
        String json = (String) data;
        processResponse(json);
    }

    public void processResponse(String json) {
        // Parsing, the token write and the cache write run off the main thread on AdManager's
        // executor.
        AdManager.getInstance().getExecutor().execute(() -> {
            AdResponse response = AdResponse.parse(json);
            if(response!=null){
                // Any parsed response, even an empty one, may carry a new token; saveToken ignores
                // blank values and lifetimes of zero or less.
                SgTokenManager.getInstance().saveToken(response.getSgToken(),response.getSgTokenExpiryTime());
            }
            if (response != null && response.isEmpty()==false) {
                // Cached before the listener is told, so a showAd from onAdFetched clears this
                // write rather than being overwritten by it.
                saveToCache(response);
                // The listener callback is posted to the main thread after the cache write.
                mainHandler.post(()->handleAdResponse(response));
            } else {
                // A null or empty response is reported as code 400 and leaves the cache untouched.
                mainHandler.post(()->onError(400, "Not Valid Response"));
            }
        });
    }

    // ================= MEDIA =================

    private void preloadMedia(AdResponse response) {
        if (response != null && !response.isEmpty()) {
            // Preloading is turned on only by Builder.setPreloadEnabled(true). Types other than
            // banner and video preload nothing.
            if (preloadEnabled) {
                AdDetail adDetail = response.getPayload().getAdDetail();
                // The type match ignores case, so "BANNER" and "Banner" both preload the cover
                // image.
                if ("banner".equalsIgnoreCase(adDetail.getType())) {
                    AdManager.getInstance().getImageLoader().loadImage(
                            context,
                            response.getCoverImageUrl()
                    );
                } else if ("video".equalsIgnoreCase(adDetail.getType())) {
                    AdManager.getInstance().getVideoPlayer().prepare(
                            context,
                            response.getVideoUrl()
                    );
                }
            }
        }
    }

    // ================= CACHE =================

    private void saveToCache(AdResponse response) {
        AdPreferences.saveAdResponse(context, adType, response);
    }

    // ================= PARAMS =================

    private void fillRequestParams(AdResponse response) {
        // Cleared first, so IDs from a previous ad never mix with this one; only non-empty values
        // are added.
        requestParams.clear();
        AdPayload payload = response.getPayload();
        String adId = payload.getAdId();
        String campaignId = payload.getCampaignId();
        String creativeId = payload.getCreativeId();
        String cmsVideoId = payload.getAdDetail().getCmsVideoId();
        if (!TextUtils.isEmpty(adId)) requestParams.put("adId", adId);
        if (!TextUtils.isEmpty(campaignId)) requestParams.put("campaignId", campaignId);
        if (!TextUtils.isEmpty(creativeId)) requestParams.put("creativeId", creativeId);
        if (!TextUtils.isEmpty(cmsVideoId)) requestParams.put("cmsVideoId", cmsVideoId);
    }

    // ================= GETTERS =================

    public long getLoadTime() {
        // The time the cached response was saved, or 0 after the cache is cleared.
        return AdPreferences.getLoadTime(context, adType);
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public int getTimeToExpire(){
        // 0 when no response is held; otherwise the value AdResponse reports.
        if(adResponse!=null)return adResponse.getExpiredTime();
        return 0;
    }

    /**
     * Shared by both paths; fromCache chooses between onCachedAdReady and onAdFetched. On the
     * cache path this runs inside loadAd, so the listener hears before loadAd returns.
     */
    private void applyResponse(AdResponse response, boolean fromCache) {
        this.adResponse = response;
        fillRequestParams(response);
        if (fromCache) listener.onCachedAdReady();
        else listener.onAdFetched();
    }

    @Override
    public void onError(int status, String message) {
        // Only the status code reaches the listener.
        listener.onError(status);
    }

    @Override
    public Object transform(Object response) {
        return ResponseHelper.identity(this, response);
    }

    public HashMap<String,Object> getRequestParams(){
        // Returns a copy, so callers cannot change this request's map.
        return new HashMap<>(requestParams);
    }
}
