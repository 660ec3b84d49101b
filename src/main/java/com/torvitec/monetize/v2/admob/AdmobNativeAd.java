/*
 * Loads, caches and renders one native ad slot through the Google Mobile Ads SDK, and exposes it
 * through the AdView and ConfigListener interfaces. load() first tries a valid ad from the
 * AdCache2 under the current cache key; otherwise it creates an AdmobLoader, whose SDK callbacks
 * put each returned ad into that cache and then report back through bindCachedAd. bindCachedAd
 * only notifies the listener, and createView later takes the ad out of the cache into currentAd
 * and builds or reuses its view. onConfigReady swaps the request params and, depending on
 * priority, purges cached ads, while releaseCurrentAd and dismiss destroy ads and track the ones
 * that were never shown.
 */
package com.torvitec.monetize.v2.admob;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.MxAdManager;
import com.torvitec.monetize.ViewIds;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.banner.NativeAdRegistry;
import com.torvitec.monetize.v2.internal.MxAdType;
import com.torvitec.monetize.v2.panel.AdView;
import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdTracking;
import com.torvitec.monetize.v2.utils.AdCache2;
import com.torvitec.monetize.v2.utils.CacheManager;
import com.torvitec.monetize.v2.utils.TargetingStore;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the SDK's AdListener so that a loaded PublisherAdView can send its impression and click
 * callbacks straight to this object (see onAdViewLoaded).
 */
public class AdmobNativeAd extends com.google.android.gms.ads.AdListener implements AdView, ConfigListener {
    protected final Context context;
    private final int layoutRes;
    private final ImageView.ScaleType imageScaleType;
    private final Handler handler;
    /**
     * Set through setTimeout and handed to each new AdmobLoader, so a change only affects loads
     * started afterwards.
     */
    protected int placement = -1;
    /**
     * The ad currently on screen. It is filled only by inflateAdView and cleared only by
     * releaseCurrentAd, and impression, click and metadata tracking all read it.
     */
    private CachedAd currentAd;
    /**
     * Replaced by onConfigReady. Its "cache_key" header selects the cache slot that both polling
     * and header checking use.
     */
    private HeaderSource requestParams;
    private AdListener listener;
    protected final String adId;
    /**
     * Non-null while a load is in flight, and load() refuses to start another. The success and
     * failure reports null it, and so does dismiss with NO_SUCH_ID.
     */
    protected AdmobLoader loader;
    protected final JSONObject config;
    protected final NativeAdFactory.AppInstallFactory adConfig;
    /**
     * Holds every ad a loader returns until inflateAdView removes it or a release sweep destroys
     * it, and AdComparator orders its entries by cache time.
     */
    private AdCache2<CachedAd> adCache = CacheManager.create(3, new AdComparator());
    /**
     * A static lookup from size strings in "bannerSize" to SDK sizes. doLoad adds newly parsed
     * strings, so those entries become shared by every instance.
     */
    public static final Map<String,AdSize> adSizes = new HashMap<>();
    static{
        adSizes.put("44x44",new AdSize(44,44));
        adSizes.put("360x180",new AdSize(360,180));
        adSizes.put("320x150",new AdSize(320,150));
        adSizes.put("328x230",new AdSize(328,230));
        adSizes.put("328x200",new AdSize(328,200));
        adSizes.put("320x50", AdSize.BANNER);
        adSizes.put("468x60", AdSize.FULL_BANNER);
        adSizes.put("320x100", AdSize.LARGE_BANNER);
        adSizes.put("728x90", AdSize.LEADERBOARD);
        adSizes.put("300x250", AdSize.MEDIUM_RECTANGLE);
        adSizes.put("300x200",new AdSize(300,200));
        adSizes.put("160x600", AdSize.WIDE_SKYSCRAPER);
        adSizes.put("SMART_BANNER", AdSize.SMART_BANNER);
        adSizes.put("FLUID", AdSize.FLUID);
        adSizes.put("SEARCH", AdSize.SEARCH);
    }
    /**
     * The factory must be an AppInstallFactory, or the cast throws. Because the Handler is created
     * here, it is bound to the constructing thread's looper.
     */
    public AdmobNativeAd(Context context, NativeAdFactory adConfig, String adId, int layoutRes, JSONObject config) {
        this.context = context;
        this.adConfig = (NativeAdFactory.AppInstallFactory) adConfig;
        this.adId = adId;
        this.layoutRes = layoutRes;
        this.config = config;
        this.handler = new Handler();
        // A missing "imageFit" gives "default", which matches no case in parseScaleType and so
        // falls back to CENTER_CROP.
        this.imageScaleType = parseScaleType(config.optString("imageFit", "default"));
    }

    /**
     * Builds a sweep that destroys house and internal ads in each list it is given and removes
     * them, leaving other ads cached.
     */
    private final AdCache2.CacheCallback<CachedAd> createCleanupListener() {
        return new AdCache2.CacheCallback<CachedAd>() {
            @Override
            public void onResult(List<CachedAd> list) {
                List<CachedAd> ads = new LinkedList<>();
                for (CachedAd cachedAd : list) {
                    // House and internal ads are released and dropped from the cache.
                    if (getAdType(cachedAd) == MxAdType.HOUSE_AD || getAdType(cachedAd) == MxAdType.MX_INTERNAL_AD) {
                        ads.add(cachedAd);
                        releaseAdInternal(cachedAd, Reason.RESET_ADS, true);
                    }
                }
                // Removal happens after the loop, because removing during the for-each would throw
                // ConcurrentModificationException. The entries were already released with
                // removed=true, so releaseAdInternal does not remove them a second time.
                list.removeAll(ads);
            }
        };
    }

    /**
     * Null-tolerant: a null CachedAd passes a null ad to AdTagParser.
     */
    private final MxAdType getAdType(CachedAd cachedAd) {
        return AdTagParser.getAdType(cachedAd == null ? null : cachedAd.getAd());
    }

    /**
     * Looks up the cache list for the current "cache_key" header and returns its first entry that
     * CachedAd considers valid, or null.
     */
    private final CachedAd pollCachedAd() {
        return CachedAd.findFirstValid(adCache.get(getCacheKey(requestParams), true));
    }

    /**
     * Returns true when a cached ad was found and bindCachedAd accepted its type, so the listener
     * has already been notified. It returns false when nothing valid is cached or the cached
     * object is neither a native ad nor an ad view.
     */
    private boolean loadFromCache() {
        CachedAd cachedAd = pollCachedAd();
        if (cachedAd == null) return false;
        return bindCachedAd(cachedAd, true);
    }

    /**
     * A snapshot of placement and requestParams is taken at creation, so later changes to either
     * do not reach a running load.
     */
    protected AdmobLoader createLoader() {
        return new AdmobLoader(this, context, adId, adConfig.getType(), placement, config, requestParams);
    }

    /**
     * Delegates to CachedAd.isExpired on the shown ad. isLoaded negates this result.
     */
    public boolean isCacheable() {
        return CachedAd.isExpired(currentAd);
    }

    /**
     * Returns null when there are no params or no headers, and that null is then used as the cache
     * key.
     */
    private static String getCacheKey(HeaderSource requestParams) {
        return requestParams == null || requestParams.getHeaders() == null ? null : (String) requestParams.getHeaders().get("cache_key");
    }

    /**
     * Runs one SDK request for its owner. Each success path caches the ad in the owner's cache
     * before it notifies, and the cancelled flag only stops the notifications.
     */
    public static class AdmobLoader {
        protected final AdmobNativeAd owner;
        protected final Context context;
        protected final String adUnitId;
        protected final JSONObject config;
        protected String adType;
        private AdLoader adLoader;
        private HeaderSource requestParams;
        private int placement;
        /**
         * Captured at construction so headline checks compare against the key in force when the
         * load began.
         */
        private final String expectedHeader;

        /**
         * expectedHeader is derived from the same requestParams, so it always matches the key that
         * pollCachedAd would use for these params.
         */
        public AdmobLoader(AdmobNativeAd owner, Context context, String adUnitId, String adType, int placement, JSONObject config, HeaderSource requestParams) {
            this.owner = owner;
            this.context = context;
            this.adUnitId = adUnitId;
            this.config = config;
            this.adType = adType;
            this.placement = placement;
            this.requestParams = requestParams;
            // For example, a "cache_key" of "sports" makes any returned native ad whose headline
            // is not "sports" (in any case) fail with 406.
            this.expectedHeader = getCacheKey(requestParams);
        }

        /**
         * Reads the tag from the owner's currentAd and stores it in TargetingStore. With no
         * current ad, null is passed through.
         */
        private void persistAdMetadata() {
            String metadata = AdTagParser.getMxctTag(owner.currentAd == null ? null : owner.currentAd.getAd());
            TargetingStore.addTargeting(context, metadata);
        }

        /**
         * Stamped into every CachedAd as its request time, and also used for the elapsed time in
         * failure tracking.
         */
        private long loadStartTime;
        private Runnable timeoutTask;
        /**
         * Once set, callbacks still cache and track ads but stop calling the owner, so a dismissed
         * slot gets no late notifications.
         */
        boolean cancelled;
        /**
         * startLoad always passes null to doLoad, so the request is left to the factory's
         * populateContent.
         */
        public void startLoad() {
            AppLogger.logValueTagged("AdmobNative", "load : " + adUnitId);
            try {
                this.loadStartTime = System.currentTimeMillis();
                doLoad(null);
            } catch (Throwable t) {
                t.printStackTrace();
                adLoader = null;
                // Report no fill shortly after the failed request.
                scheduleTimeout();
            }
        }
        /**
         * Posts a no-fill report (code 1000008 in notifyNoFill) 100 ms later on the owner's
         * handler. It is skipped if cancel() ran first.
         */
        void scheduleTimeout() {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    timeoutTask = null;
                    if (!cancelled) {
                        owner.notifyNoFill();
                    }
                }
            };
            // Posting delivers onAdFailedToLoad after load() has returned, not inside it.
            owner.handler.postDelayed(timeoutTask, 100);
        }
        /**
         * Sets a flag only. The SDK request is not stopped, and any ads it returns are still put
         * into the cache.
         */
        public void cancel() {
            cancelled = true;
        }
        /**
         * Builds an AdLoader with a unified native handler, an optional banner handler, shared
         * failure, impression and open callbacks, and the native and publisher options. It then
         * starts the request through populateContent, or directly when a request object is
         * supplied.
         */
        protected void doLoad(PublisherAdRequest appInstallAdRequest) {
            String adUnitId  = this.adUnitId;
            AdLoader.Builder _builder = new AdLoader.Builder(context, adUnitId);
            _builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    CachedAd.CachedAdBuilder builder = CachedAd.newBuilder();
                    builder.setPlacementId(adUnitId);
                    builder.setType(adType);
                    builder.setRequestTime(loadStartTime);
                    builder.setAd(ad);
                    CachedAd cachedAd = builder.build();

                    String contentHeadline = AdTagParser.getHeadlineText(ad);
                    // The ad is cached under its headline text before the header check runs, so an
                    // ad that fails the check still stays in the cache under that headline.
                    owner.adCache.put(contentHeadline, cachedAd);
                    // The check is skipped when either value is null, so a load with no
                    // "cache_key" accepts any headline.
                    if (expectedHeader != null && contentHeadline != null && !expectedHeader.equalsIgnoreCase(contentHeadline)) {
                        adLoader = null;
                        AdTracking.sendAdEventWithReason(AdEvent.LOAD_FAIL, cachedAd, "incorrect ad headers being received: requested for (" + expectedHeader +") but got (" + contentHeadline+ ")");

                        if (!cancelled) {
                            owner.notifyLoadFailed(406);
                        }
                        return;
                    }
                    AdTracking.sendAdEvent(AdEvent.LOAD_SUCCESS, AdTracking.buildAdParams(cachedAd));

                    if (!cancelled) {
                        owner.bindCachedAd(cachedAd, false);
                    }
                }
            });
            // With "banner" true, the same loader also accepts PublisherAdView banners in the
            // sizes from "bannerSize".
            if (config.optBoolean("banner")) {
                ArrayList<AdSize> sizeList = new ArrayList<>(10);
                String sizeArray = null;
                JSONArray array = config.optJSONArray("bannerSize");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            sizeArray = array.getString(i);

                            // Known strings come from the table. Any other string is parsed once
                            // and then memoized, for example "400x120" becomes AdSize(400,120) and
                            // is stored for later loads.
                            AdSize size = adSizes.get(sizeArray);
                            if (size == null) {
                                size = parseAdSize(sizeArray);
                                if (size != null) {
                                    // Strings that fail to parse are not stored, so they are
                                    // parsed again on every load.
                                    adSizes.put(sizeArray, size);
                                }
                            }
                            if (size == null) continue;
                            sizeList.add(size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Used when the config lists no usable size, for example ["abc", "2000x50"], which
                // leaves only the 320x50 BANNER.
                if (sizeList.size() == 0) {
                    sizeList.add(AdSize.BANNER);
                }
                AdSize[] sizes = sizeList.toArray(new AdSize[sizeList.size()]);
                _builder.forPublisherAdViewAd(new OnPublisherAdViewLoadedListener() {
                    @Override
                    public void onPublisherAdViewLoaded(PublisherAdView ad) {
                        CachedAd.CachedAdBuilder builder = CachedAd.newBuilder();
                        builder.setPlacementId(adUnitId);
                        builder.setType(adType);
                        builder.setRequestTime(loadStartTime);
                        builder.setAd(ad);
                        CachedAd cachedAd = builder.build();

                        // Banner views are cached under a provider that returns a null key, and
                        // the same null key is what getCacheKey yields when there is no
                        // "cache_key" header.
                        owner.adCache.put(new AdCache2.CacheKeyProvider() {
                            @Override
                            public String getKey() {
                                return null;
                            }
                        }, cachedAd);
                        AdTracking.sendAdEvent(AdEvent.LOAD_SUCCESS, AdTracking.buildAdParams(cachedAd));
                        if (!cancelled) {
                            owner.bindCachedAd(cachedAd, false);
                        }
                    }
                }, sizes);
            }
            NativeAdOptions.Builder build = new NativeAdOptions.Builder();

            // The option is set to 0.
            build.setAdChoicesPlacement(0);
            VideoOptions.Builder adBuilder = new VideoOptions.Builder();
            adBuilder.setStartMuted(MxAdManager.muteAds);
            build.setVideoOptions(adBuilder.build());
            NativeAdOptions options = build.build();
            // Failures, impressions and openings from both native ads and banners come through
            // this one listener.
            _builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppLogger.logError("AdmobNative", "failed : " + adUnitId + " : " + errorCode);
                    adLoader = null;
                    AdTracking.sendAdEvent(AdEvent.LOAD_FAIL, AdTracking.buildErrorParamsFromCode(owner, errorCode, loadStartTime));
                    if (!cancelled) {
                        owner.notifyLoadFailed(errorCode);
                    }
                }

                @Override
                public void onAdImpression() {
                    owner.onAdImpression();
                }

                @Override
                public void onAdOpened() {
                    AppLogger.logValueTagged("AdmobNative", "onAdOpened : " + adUnitId);
                    persistAdMetadata();
                    owner.onAdClicked();
                }
            });
            _builder.withNativeAdOptions(options);
            PublisherAdViewOptions.Builder videoBuilder = new PublisherAdViewOptions.Builder();
            _builder.withPublisherAdViewOptions(videoBuilder.build());
            // adLoader is nulled again on each failure or header mismatch.
            adLoader = _builder.build();
            // startLoad always takes the first branch, and the factory receives the built loader
            // together with the current request params.
            if (appInstallAdRequest == null) {
                owner.adConfig.populateContent(adLoader, requestParams);
            } else {
                adLoader.loadAd(appInstallAdRequest);
            }
        }
    }

    /**
     * Accepts "WxH" with digits only, a width from 1 to 1000 and a height from 1 to 500, and
     * returns null otherwise. For example, "320x150" gives AdSize(320,150), while "1200x50",
     * "x50", "320x" and "-5x10" all give null.
     */
    private static AdSize parseAdSize(String adSize) {
        if (TextUtils.isEmpty(adSize)) return null;
        String[] dimens = adSize.split("x");
        if (dimens.length != 2) {
            return null;
        }
        String wh;
        int w = 0, h = 0;
        if (!TextUtils.isEmpty(wh = dimens[0]) && TextUtils.isDigitsOnly(wh)) {
            w = Integer.parseInt(wh);
        }
        if (!TextUtils.isEmpty(wh = dimens[1]) && TextUtils.isDigitsOnly(wh)) {
            h = Integer.parseInt(wh);
        }
        // An out-of-range value is zeroed here, so the final check rejects it together with a
        // missing or non-numeric part.
        if (h <= 0 || h > 500) h = 0;
        if (w <= 0 || w > 1000) w = 0;
        // Both dimensions must be positive. A single zero makes the whole string unusable.
        return w == 0 || h == 0 ? null : new AdSize(w, h);
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Serves from the cache when it can and only falls back to a network load when nothing valid
     * is cached.
     */
    @Override
    public void load() {
        // A second call while loading is ignored, and the pending load will notify the listener
        // when it completes.
        if (loader != null) {
            AppLogger.logError("AdmobNative", "load ad when it is already in loading. %s", adId);
            return;
        }
        // A cache hit notifies synchronously, inside this call, before load() returns.
        if (loadFromCache()) {
            return; // notified already;
        }
        loader = createLoader();
        loader.startLoad();
    }

    @Override
    public View createView(ViewGroup parent, boolean attachToRoot, int layoutRes) {
        View view = inflateAdView(parent, layoutRes);
        if (listener instanceof AdEventListener) {
            ((AdEventListener) listener).onAdStarted(this, this);
        }
        // Once the view has been detached, it stops reporting. Re-attaching the same view later
        // emits nothing further.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener instanceof AdEventListener) {
                    ((AdEventListener) listener).onAdSkipped(AdmobNativeAd.this, AdmobNativeAd.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener instanceof AdEventListener) {
                    ((AdEventListener) listener).onAdCompleted(AdmobNativeAd.this, AdmobNativeAd.this);
                }
            }
        });
        return view;
    }

    @Override
    public View createView(ViewGroup parent, boolean attachToRoot) {
        return createView(parent, attachToRoot, layoutRes);
    }

    /**
     * The match ignores case, for example "fitXY" gives FIT_XY. Any unknown value or null gives
     * CENTER_CROP.
     */
    private ImageView.ScaleType parseScaleType(String imageFit) {
        if (imageFit == null) return ImageView.ScaleType.CENTER_CROP;
        switch (imageFit.toLowerCase()) {
            case "center":
                return ImageView.ScaleType.CENTER;
            case "centerinside":
                return ImageView.ScaleType.CENTER_INSIDE;
            case "fitcenter":
                return ImageView.ScaleType.FIT_CENTER;
            case "fitxy":
                return ImageView.ScaleType.FIT_XY;
            case "fitstart":
                return ImageView.ScaleType.FIT_START;
            case "fitend":
                return ImageView.ScaleType.FIT_END;
        }
        return ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Returns the banner view itself, a cached view for the same layout, or a freshly inflated and
     * bound wrapper. If no ad is available, that wrapper is left unbound.
     */
    private View inflateAdView(ViewGroup parent, int layoutId) {
        // A new ad is taken from the cache only when no current ad exists. An existing currentAd
        // is reused until releaseCurrentAd clears it.
        if (currentAd == null) {
            currentAd = pollCachedAd();
        }
        // Takes the ad out of every cache list so that pollCachedAd cannot hand it to another
        // load. A null currentAd matches nothing in the lists.
        removeFromCache(currentAd);
        Object ad = currentAd == null ? null : currentAd.getAd();
        ViewGroup adview = null;
        UnifiedNativeAd unified = null;
        if (ad instanceof PublisherAdView) {
            adview = (PublisherAdView) ad;
        } else if (ad instanceof UnifiedNativeAd) {
            unified = (UnifiedNativeAd) ad;
        }
        // A view can have only one parent, so the banner is detached from any earlier container
        // before it is returned.
        if (adview != null) {
            ViewParent p = adview.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(adview);
            }
            return adview;
        }
        // Reuse depends on the layout id: a request with a different layoutId inflates and binds a
        // new wrapper, and that wrapper then replaces the holder.
        if (currentAd != null && currentAd.getViewHolder() != null
                && currentAd.getViewHolder().viewType == layoutId) {
            View view = currentAd.getViewHolder().view;
            ViewParent p = view.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(view);
            }
            return view;
        }

        // Inflating with parent but attachToRoot false gives the wrapper layout params of the
        // parent's type without adding it to the parent.
        LayoutInflater inflater = LayoutInflater.from(parent != null ? parent.getContext() : context);
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.native_ad_admob_unified, parent, false);
        container.setClipChildren(false);
        container.setClipToPadding(false);
        View view = inflater.inflate(layoutId, container, false);
        container.addView(view);

        // The wrapper takes the width and height of the inner layout, but only when both sets of
        // params exist, which requires a non-null parent.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        ViewGroup.LayoutParams _params = view.getLayoutParams();
        if (parent != null && params != null && _params != null) {
            params.width = _params.width;
            params.height = _params.height;
        }
        // bindNativeAdView casts the wrapper to UnifiedNativeAdView, so the wrapper layout's root
        // must be that class whenever a unified ad is present.
        bindNativeAdView(unified, container);
        if (currentAd != null) {
            currentAd.setViewHolder(new CachedAd.AdViewHolder(layoutId, container));
        }
        return container;
    }

    /**
     * Fills whichever optional asset views the layout contains and registers each one with the ad
     * view. Each asset is wrapped separately so that one failure does not stop the rest, and
     * setNativeAd runs last, after every registration.
     */
    private void bindNativeAdView(UnifiedNativeAd unifiedNativeAd, View view) {
        if (unifiedNativeAd == null) return;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) view;
        ImageView iconView = view.findViewById(ViewIds.native_ad_icon);
        TextView titleView = view.findViewById(ViewIds.native_ad_title);
        TextView subTitleView = view.findViewById(ViewIds.native_ad_sub_title);
        TextView callToActionView = view.findViewById(ViewIds.native_ad_action_button);
        TextView storeView = view.findViewById(ViewIds.native_ad_store);
        TextView tag = view.findViewById(ViewIds.native_ad_title_tag);
        // The store and advertiser lookups both fall back to the same combined id. With that
        // combined view, a non-empty advertiser text overwrites the store text, and an empty
        // advertiser text hides the view.
        if (storeView == null) {
            storeView = view.findViewById(ViewIds.native_ad_advertiser_store);
        }
        TextView advertiserView = view.findViewById(ViewIds.native_ad_advertiser);
        // A missing advertiser view falls back to the same combined view that the store lookup may
        // already be using.
        if (advertiserView == null) {
            advertiserView = view.findViewById(ViewIds.native_ad_advertiser_store);
        }
        ImageView imageView = view.findViewById(ViewIds.native_ad_image);
        ImageView coverImage = view.findViewById(ViewIds.native_ad_cover_image);
        View adTagView = view.findViewById(ViewIds.ad_tag_view);

        if (titleView != null) {
            try {
                titleView.setText(unifiedNativeAd.getHeadline());
                adView.setHeadlineView(titleView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (subTitleView != null) {
            try {
                String subTitle = unifiedNativeAd.getBody();
                if (!TextUtils.isEmpty(subTitle)) {
                    subTitleView.setText(subTitle);
                    TooltipCompat.setTooltipText(subTitleView, subTitle);
                } else {
                    subTitleView.setVisibility(View.GONE);
                }
                adView.setBodyView(subTitleView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            String cta = unifiedNativeAd.getCallToAction();
            if (callToActionView != null && !TextUtils.isEmpty(cta)) {
                callToActionView.setText(cta);
                adView.setCallToActionView(callToActionView);
            }
            // When AdTagParser enables it, the whole view becomes the call-to-action, replacing
            // the button registered just above.
            if (AdTagParser.isCaEnabled(unifiedNativeAd)) {
                adView.setCallToActionView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (iconView != null && unifiedNativeAd.getIcon() != null) {
                iconView.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                adView.setIconView(iconView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (storeView != null) {
            try {
                String store = unifiedNativeAd.getStore();
                if (!TextUtils.isEmpty(store)) {
                    storeView.setText(store);
                    adView.setStoreView(storeView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parsed once and shared by the advertiser and tag bindings below.
        Map<String, String> tagsMap = AdTagParser.parseTags(unifiedNativeAd);

        // The tag view is hidden only for internal ads, and its layout visibility is left as it is
        // otherwise.
        if (adTagView != null) {
            if (AdTagParser.isInternalAd(unifiedNativeAd)) {
                adTagView.setVisibility(View.GONE);
            }
        }
        if (advertiserView != null) {
            try {
                String advertiser = AdTagParser.getTadvOrBody(tagsMap, unifiedNativeAd);
                if (!TextUtils.isEmpty(advertiser)) {
                    advertiserView.setText(advertiser);
                    adView.setAdvertiserView(advertiserView);
                } else {
                    advertiserView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (imageView != null) {
            try {
                // Replace the placeholder image with the ad's media view at the same position.
                MediaView mediaView = new MediaView(imageView.getContext());
                mediaView.setLayoutParams(imageView.getLayoutParams());
                ViewGroup imageParent = (ViewGroup) imageView.getParent();
                // Inserting at the image's index keeps the MediaView in the same place in the
                // parent. Because it also takes over the id, later lookups of native_ad_image find
                // the MediaView.
                imageParent.addView(mediaView, imageParent.indexOfChild(imageView));
                mediaView.setId(imageView.getId());
                imageView.setScaleType(imageScaleType);
                mediaView.setImageScaleType(imageScaleType);
                // The placeholder is removed only after the MediaView has been inserted, so the
                // index used above stays valid.
                imageParent.removeView(imageView);
                adView.setMediaView(mediaView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tag != null) {
            String tagText = AdTagParser.getTag(tagsMap);
            if (!TextUtils.isEmpty(tagText)) {
                tag.setText(tagText);
                tag.setVisibility(View.VISIBLE);
            } else {
                tag.setVisibility(View.GONE);
            }
        }
        // When the ad has no images, the cover keeps the drawable from the layout.
        if (coverImage != null) {
            Drawable d = getFirstImage(unifiedNativeAd);
            if (d != null) {
                coverImage.setImageDrawable(d);
            }
        }

        // Must follow every setXxxView call above, so that the ad view registers all of the assets
        // it has been given.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Returns null when the ad is null, when it has no image list, or when the first entry is
     * null.
     */
    private Drawable getFirstImage(UnifiedNativeAd ad) {
        if (ad == null) {
            return null;
        }
        List<NativeAd.Image> images = ad.getImages();
        if (images == null || images.isEmpty()) {
            return null;
        }
        NativeAd.Image image = images.get(0);
        return image != null ? image.getDrawable() : null;
    }

    /**
     * Ignores params that are the same object or equal to the current ones. Otherwise it stores
     * them and acts on their priority: 0 drops house and internal ads, 1 releases everything, 3
     * sweeps the default key, and any other priority only switches the key.
     */
    @Override
    public void onConfigReady(HeaderSource requestParams) {
        // This also covers the case where both values are null.
        if (this.requestParams == requestParams) return;
        // New params of null are stored without running the priority switch.
        if (this.requestParams != null && this.requestParams.equals(requestParams)) return;
        this.requestParams = requestParams;
        if (requestParams != null) {
            // Each branch starts with releaseCurrentAd, so the ad on screen is always destroyed
            // when the priority is 0, 1 or 3.
            switch (requestParams.getPriority()) {
                case 0:
                    clearHouseAds();
                    break;
                case 1:
                    releaseAllAds();
                    break;
                case 3:
                    loadWithCacheKey(adCache.getDefaultKey());
                    break;
            }
        }
    }

    /**
     * Always destroys the current ad, while an in-flight load survives unless the reason is
     * NO_SUCH_ID. A surviving load still notifies the listener later.
     */
    @Override
    public void dismiss(Reason reason) {
        releaseCurrentAd(reason);
        if (loader != null) {
            // Cancelling and nulling here lets load() start again at once, and the old loader's
            // callbacks are then ignored.
            if (reason == Reason.NO_SUCH_ID) {
                loader.cancel();
                loader = null;
            }
        }
    }

    /**
     * Destroys the current ad and every cached ad, tracking each unshown one as RESET_ADS, and
     * then empties each list.
     */
    private void releaseAllAds() {
        releaseCurrentAd(Reason.RESET_ADS);
        adCache.forEach(new AdCache2.CacheCallback<CachedAd>() {
            @Override
            public void onResult(List<CachedAd> list) {
                for (CachedAd cachedAd : list) {
                    releaseAdInternal(cachedAd, Reason.RESET_ADS, true);
                }
                list.clear();
            }
        });
    }

    /**
     * Destroys the current ad, then only the house and internal ads in every cache list.
     */
    private void clearHouseAds() {
        releaseCurrentAd(Reason.RESET_ADS);
        adCache.forEach(createCleanupListener());
    }

    /**
     * Destroys the current ad, then passes the house and internal ad sweep to the list for the
     * given key.
     */
    private void loadWithCacheKey(String key) {
        releaseCurrentAd(Reason.RESET_ADS);
        adCache.get(key, createCleanupListener());
    }

    /**
     * First sweeps expired ads out of every cache list and reports them as EXPIRED, then destroys
     * currentAd with the caller's reason. With no current ad, only the sweep runs.
     */
    private void releaseCurrentAd(Reason reason) {
        adCache.forEach(new AdCache2.CacheCallback<CachedAd>() {
            @Override
            public void onResult(List<CachedAd> list) {
                List<CachedAd> expired = CachedAd.filterExpired(list);
                for (CachedAd cachedAd : expired) {
                    list.remove(cachedAd);
                    releaseAdInternal(cachedAd, Reason.EXPIRED, true);
                }
            }
        });
        // Nulling currentAd afterwards makes the next inflateAdView poll the cache for a new ad.
        releaseAd(currentAd, reason);
        currentAd = null;
    }

    /**
     * Removes the ad from every list. For a null argument or an ad that is not cached, the lists
     * are left unchanged.
     */
    private void removeFromCache(final CachedAd cachedAd) {
        adCache.forEach(new AdCache2.CacheCallback<CachedAd>() {
            @Override
            public void onResult(List<CachedAd> list) {
                list.remove(cachedAd);
            }
        });
    }

    /**
     * For use outside cache callbacks: the ad is removed from the cache as part of the release.
     */
    private void releaseAd(CachedAd cachedAd, Reason reason) {
        releaseAdInternal(cachedAd, reason, false);
    }

    /**
     * With removed=true, the caller has already taken the ad out of its list, or is about to do
     * so. It is used inside forEach callbacks, where modifying the cache again is avoided.
     */
    private void releaseAdInternal(CachedAd cachedAd, Reason reason, boolean removed) {
        if (cachedAd == null) return;
        if (!removed) {
            removeFromCache(cachedAd);
        }
        Object ad = cachedAd.getAd();
        // setTaken is called only after destroy succeeds. A failure on a banner is swallowed, and
        // the ad is then not marked taken.
        if (ad instanceof UnifiedNativeAd) {
            ((UnifiedNativeAd) ad).destroy();
            cachedAd.setTaken(true);
        } else if (ad instanceof PublisherAdView) {
            try {
                ((PublisherAdView) ad).destroy();
                ((PublisherAdView) ad).setAdListener(null);
                cachedAd.setTaken(true);
            } catch (Exception ignored) {}
        }
        AppLogger.logError("AdmobNative", "release ad, id:"+ adId +"\tad:" + ad);
        // Shown ads were already tracked as SHOWN, so only ads destroyed without an impression
        // send NOT_SHOWN with the reason name, for example "RESET_ADS".
        if (cachedAd.isShown()) {
            return;
        }
        AdTracking.sendAdEventWithReason(AdEvent.NOT_SHOWN, cachedAd, reason.name());
    }

    /**
     * Dispatches on the ad's runtime type. It returns false for any other object, and load() then
     * falls through to a network load.
     */
    private boolean bindCachedAd(CachedAd cachedAd, boolean fromCache) {
        if (cachedAd.getAd() instanceof PublisherAdView) {
            onAdViewLoaded((PublisherAdView) cachedAd.getAd(), fromCache);
            return true;
        }
        if (cachedAd.getAd() instanceof UnifiedNativeAd) {
            onUnifiedAdLoaded((UnifiedNativeAd) cachedAd.getAd(), fromCache);
            return true;
        }
        return false;
    }

    /**
     * Notifies the listener only. currentAd is not set here, and the ad stays in the cache until
     * createView takes it.
     */
    private void onUnifiedAdLoaded(UnifiedNativeAd unifiedNativeAd, boolean fromCache) {
        AppLogger.logValueTagged("AdmobNative", "loaded unifiedNativeAd id:"+ adId +"\tad:" + unifiedNativeAd + "\tfrom " + (fromCache ? "cache" : "ad server"));
        // A placeholder is reported as failure -900000 and onAdLoaded is never called for it.
        if (isFakeAd(unifiedNativeAd)) {
            AppLogger.logValueTagged("AdmobNative", "loaded fake ad: " + adId);
            notifyLoadFailed(-900000);
            return;
        }
        // Cleared before the callback, so a listener that calls load() from onAdLoaded is not
        // rejected as already loading.
        loader = null;
        if (listener != null) {
            listener.onAdLoaded(this, this);
        }
    }

    /**
     * Unlike the native path, banners are not checked for placeholders.
     */
    private void onAdViewLoaded(PublisherAdView adView, boolean fromCache) {
        AppLogger.logValueTagged("AdmobNative", "loaded unifiedNativeAd id:"+ adId +"\tad:" + adView + "\tfrom " + (fromCache ? "cache" : "ad server"));
        loader = null;
        // Registers the banner view in NativeAdRegistry.
        NativeAdRegistry.register(adView);

        // Routes the view's impression and click callbacks to this object's overrides.
        adView.setAdListener(this);

        if (listener != null) {
            listener.onAdLoaded(this, this);
        }
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public String getType() {
        return adConfig.getType();
    }

    @Override
    public boolean isLoaded() {
        // True when CachedAd.isExpired reports false for currentAd, or when a valid ad is cached
        // under the current key.
        return !isCacheable() || pollCachedAd() != null;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return loader != null;
    }

    /**
     * Stores the value as the placement, which only loaders created later receive.
     */
    @Override
    public void setTimeout(int placement) {
        this.placement = placement;
    }

    @Override
    public boolean isShown() {
        return currentAd != null && currentAd.isShown();
    }

    /**
     * True only after onAdClicked has marked the current ad as clicked, and false again once
     * releaseCurrentAd clears it.
     */
    @Override
    public boolean canShow() {
        return currentAd != null && currentAd.isClicked();
    }

    @Override
    public void onAdImpression() {
        recordImpression();
    }

    /**
     * Uses the code 1000008, which is reported only from the loader's delayed task after startLoad
     * throws.
     */
    private void notifyNoFill() {
        loader = null;
        if (listener != null) {
            listener.onAdFailedToLoad(this, this, 1000008);
        }
    }

    /**
     * Used for SDK error codes, 406 for a header mismatch and -900000 for a placeholder ad.
     */
    private void notifyLoadFailed(int errorCode) {
        loader = null;
        if (listener != null) {
            listener.onAdFailedToLoad(this, this, errorCode);
        }
    }

    /**
     * Reached from the loader's onAdOpened and, for banners, through the SDK listener that
     * onAdViewLoaded sets. Without a current ad, only the listener is told.
     */
    public void onAdClicked() {
        if (currentAd != null) {
            currentAd.setClicked(true);
            AdTracking.sendAdEvent(AdEvent.CLICKED, AdTracking.buildAdParams(currentAd));
        }
        if (listener != null) {
            listener.onAdClicked(this, this);
        }
    }

    /**
     * Each CachedAd is reported once: the shown flag blocks repeat impressions for the same ad and
     * also stops a later NOT_SHOWN event.
     */
    private void recordImpression() {
        if (currentAd == null) return;
        // Repeat calls for an ad that is already shown do nothing.
        if (!currentAd.isShown()) {
            currentAd.setShown(true);
            AppLogger.logValueTagged("AdmobNative", "impression : " + adId + "\tad:" + currentAd.getAd());
            AdTracking.sendAdEvent(AdEvent.SHOWN, AdTracking.buildAdParams(currentAd));
            if (listener instanceof AdEventListener) {
                ((AdEventListener) listener).onAdImpression(this, this);
            }
        }
    }

    @Override
    public JSONObject getConfig() {
        return config;
    }

    /**
     * Checks whether the ad is an internal placeholder rather than a real one.
     * @return true if it is broken
     */
    private boolean isFakeAd(UnifiedNativeAd ai) {
        // The price field is read as the second marker. For example, a headline "MXInternal:x"
        // with price "999" matches, while an empty headline or price never matches.
        String headLine = ai.getHeadline();
        String advertiser = ai.getPrice();
        if (TextUtils.isEmpty(headLine)) return false;
        if (TextUtils.isEmpty(advertiser)) return false;
        return headLine.contains("MXInternal:") && advertiser.contains("999");
    }

    /**
     * Nulls sort first, and other entries sort by cache time, oldest first. For example, cachedAt
     * values 1000 and 400 give 600, so the first ad sorts after the second.
     */
    private static class AdComparator implements Comparator<CachedAd> {
        @Override
        public int compare(CachedAd o1, CachedAd o2) {
            if (o1 == null && o2 == null) return 0;
            if (o1 == null) return -1;
            if (o2 == null) return 1;
            // The difference between the two cache times is narrowed to an int.
            return (int) (o1.getCachedAt() - o2.getCachedAt());
        }
    }
}
