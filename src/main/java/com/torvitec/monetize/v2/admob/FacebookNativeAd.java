/*
 * Loads Audience Network native ads for one placement, keeps loaded ads in a list, and inflates
 * and binds one of them into a view on request. load() serves from the list first; otherwise it
 * starts a NativeAd or NativeBannerAd request whose listener routes success to cacheLoadedAd,
 * errors to handleLoadError, and clicks and impressions to tracking handlers. The nativeAd field
 * is set only while a request is in flight; isLoading() reports it and the result handlers check
 * it to tell a cancelled request from a live one. Instances come only from create(), wrapped in
 * TimeoutNativeAd.
 */
package com.torvitec.monetize.v2.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.ViewIds;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdEventListener;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.panel.AdView;
import com.torvitec.monetize.v2.track.AdEvent;
import com.torvitec.monetize.v2.track.AdTracking;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import app.ads.util.AdUtils;
import app.log.AppLogger;

public class FacebookNativeAd implements AdView {
    private final NativeAdFactory adSource;
    private final Context context;
    private AdListener callback;
    /**
     * Loaded ads not yet put on screen; createView removes the one it displays, and releaseAll
     * drops only the expired ones.
     */
    private LinkedList<CachedAd> cachedAds = new LinkedList<>();
    /**
     * Ad object of the request now in flight; null when idle or after destroyNativeAd cancelled
     * the request.
     */
    private NativeAdBase nativeAd;
    private final String placementId;
    private final boolean supportMedia;
    /**
     * The ad bound to a view; it stays set across createView calls until releaseAll clears it.
     */
    private CachedAd cachedAd;
    private final JSONObject options;
    private final int layoutRes;
    protected long loadStartMillis;
    /**
     * Lifetime in milliseconds given to each cached ad, set through setTimeout; the default -1
     * means no expiry.
     */
    private int ttl = -1;

    private FacebookNativeAd(Context context, NativeAdFactory adSource, String placementId, JSONObject options, int layoutId) {
        this.context = context;
        this.adSource = adSource;
        this.placementId = placementId;
        this.options = options;
        // With no options, media ads are requested; a config with supportMedia false requests
        // NativeBannerAd instead.
        this.supportMedia = options == null || options.optBoolean("supportMedia", true);
        this.layoutRes = layoutId;
    }

    private boolean loadFromCache() {
        // Reports success with this as both view and ad; the cached entry stays in the list until
        // createView takes it.
        CachedAd cachedAd = CachedAd.findFirstValid(cachedAds);
        if (cachedAd != null) {
            AppLogger.logInfoTagged("fbNative", "loaded facebook id:" + placementId + "\tad:" + cachedAd.getAd() + "\t from cache");
            if (callback != null) {
                callback.onAdLoaded(this, this);
            }
            return true;
        }
        return false;
    }

    private void destroyNativeAd() {
        // Errors from destroy() are printed and swallowed so that nativeAd is still cleared
        // afterwards.
        if (nativeAd != null) {
            try {
                nativeAd.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        nativeAd = null;
    }

    @Override
    public boolean isShown() {
        return cachedAd != null && cachedAd.isShown();
    }

    @Override
    public JSONObject getConfig() {
        return options;
    }

    public boolean isCachedAdExpired() {
        return CachedAd.isExpired(cachedAd);
    }

    @Override
    public String getId() {
        return placementId;
    }

    @Override
    public String getType() {
        return adSource.getType();
    }

    @Override
    public boolean canShow() {
        return cachedAd != null && cachedAd.isShown();
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        // True when an unused cached ad is available or the displayed ad has not expired; with
        // cachedAd null the second test is false because isExpired(null) is true.
        return CachedAd.findFirstValid(cachedAds) != null || !isCachedAdExpired();
    }

    private void releaseAll(Reason reason) {
        // The displayed ad is released whatever its age, but list entries only when expired, so
        // fresh unused ads survive a dismiss.
        releaseCachedAd(cachedAd, reason);
        for (CachedAd cachedAd : CachedAd.filterExpired(cachedAds)) {
            releaseCachedAd(cachedAd, reason);
        }
        cachedAd = null;

    }

    /**
     * Caches the ad and logs LOAD_SUCCESS before checking for cancellation, so even an ad from a
     * cancelled request is kept for a later load() to serve.
     */
    private void cacheLoadedAd(Ad ad) {
        CachedAd.CachedAdBuilder builder = CachedAd.newBuilder();
        builder.setPlacementId(placementId);
        builder.setType(adSource.getType());
        builder.setLifetime(ttl);
        builder.setRequestTime(loadStartMillis);
        builder.setAd(ad);
        CachedAd cachedAd = builder.build();
        cachedAds.add(cachedAd);
        AdTracking.sendAdEvent(AdEvent.LOAD_SUCCESS, AdTracking.buildAdParams(cachedAd));
        AppLogger.logInfoTagged("fbNative", "loaded facebook id:" + placementId + "\tad:" + ad + "\t from ad server "+(nativeAd==null ? ", canceled" : ", not canceled"));
        if (nativeAd == null) {
            return;
        }
        // Clearing marks the load as finished, so isLoading() turns false and show() may start
        // another request.
        nativeAd = null;
        if (callback != null) {
            callback.onAdLoaded(this, this);
        }
    }

    public static AdView create(Context context, NativeAdFactory adSource, String placementId, JSONObject config, int layoutId) {
        return new TimeoutNativeAd(new FacebookNativeAd(context, adSource, placementId, config, layoutId));
    }

    @Override
    public boolean isLoading() {
        return nativeAd != null;
    }

    @Override
    public void dismiss(Reason reason) {
        // Only NO_SUCH_ID also cancels an in-flight request; with other reasons the request
        // finishes and its result is still cached and reported.
        if (reason == Reason.NO_SUCH_ID) {
            destroyNativeAd();
        }
        releaseAll(reason);
    }

    private void releaseCachedAd(CachedAd cachedAd, Reason reason) {
        if (cachedAd == null) {
            return;
        }
        // Removing from the list first means a released ad can no longer be returned by
        // findFirstValid.
        cachedAds.remove(cachedAd);
        Object ad = cachedAd.getAd();
        AppLogger.logError("fbNative", "release ad, id:" + placementId + "\tad:" + ad);
        if (ad instanceof Ad) {
            try {
                ((Ad) ad).destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An ad released before its impression is reported as NOT_SHOWN with the reason's name.
        if (!cachedAd.isShown()) {
            AdTracking.sendAdEventWithReason(AdEvent.NOT_SHOWN, cachedAd, reason.name());
        }
    }

    @Override
    public void setTimeout(int timeoutInMillis) {
        this.ttl = timeoutInMillis;
    }

    @Override
    public <T extends Ad2> void setListener(AdListener<T> callback) {
        this.callback = callback;
    }

    @Override
    public void load() {
        // A second load during a request does not start another one; the pending request's answer
        // serves both.
        if (isLoading()) {
            AppLogger.logError("fbNative", "load ad when it is already in loading. %s", placementId);
            return;
        }
        if (loadFromCache()) {
            return;
        }

        // NativeAd carries media; NativeBannerAd has only icon and text, which changes how
        // bindViews registers interaction.
        if (supportMedia) {
            nativeAd = new NativeAd(context, placementId);
        } else {
            nativeAd = new NativeBannerAd(context, placementId);
        }
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // invoked when the media content is downloaded
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                handleLoadError(adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                cacheLoadedAd(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                handleClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                onImpression(ad);
            }
        });
        try {
            AppLogger.logInfoTagged("fbNative", "load : " + placementId);
            // Wall-clock start used as the request time of the cached ad and in failure tracking.
            loadStartMillis = System.currentTimeMillis();
            nativeAd.loadAd();
        } catch (SecurityException exception) {
            handleLoadError(new AdError(-100004, exception.getMessage()));
        }

    }

    private void handleLoadError(AdError adError) {
        AppLogger.logWarningTagged("fbNative", "failed : " + placementId + " : " + adError.getErrorCode() + " : " + adError.getErrorMessage() + " : ,"+(nativeAd==null ? ", canceled" : ", not canceled"));
        // A cancelled request has no listener to answer, so its failure is tracked here; for a
        // live request, the TimeoutNativeAd wrapper set up by create() tracks LOAD_FAIL in its
        // onAdFailedToLoad.
        if (nativeAd == null) {
            AdTracking.sendAdEvent(AdEvent.LOAD_FAIL, AdTracking.buildErrorParamsFromCode(this, adError.getErrorCode(), loadStartMillis));
            return;
        }
        nativeAd = null;
        if (callback != null) {
            callback.onAdFailedToLoad(this, this, mapErrorCode(adError.getErrorCode()));
        }
    }

    private void handleClicked(Ad ad) {
        AppLogger.logInfoTagged("fbNative", "clicked : " + placementId + "\t" + ad);
        // CLICKED is tracked once per displayed ad, but the listener hears every click.
        if (cachedAd != null && !cachedAd.isClicked()) {
            cachedAd.setClicked(true);
            AdTracking.sendAdEvent(AdEvent.CLICKED, AdTracking.buildAdParams(cachedAd));
        }
        if (callback != null) {
            callback.onAdClicked(this, this);
        }
    }

    @Override
    public View createView(ViewGroup parent, boolean registerInteraction) {
        return createView(parent, registerInteraction, layoutRes);
    }

    private void onImpression(Ad ad) {
        AppLogger.logInfoTagged("fbNative", "impression : " + placementId + "\tad:" + ad);
        // SHOWN is tracked once per displayed ad; the flag also keeps releaseCachedAd from
        // reporting NOT_SHOWN.
        if (cachedAd != null && !cachedAd.isShown()) {
            cachedAd.setShown(true);
            AdTracking.sendAdEvent(AdEvent.SHOWN, AdTracking.buildAdParams(cachedAd));
        }
        // Impressions are forwarded only to the TimeoutNativeAd wrapper, which passes them on to
        // its own listener.
        if (callback instanceof TimeoutNativeAd) {
            ((TimeoutNativeAd) callback).onAdImpression(this, this);
        }
    }

    @Override
    public View createView(ViewGroup parent, boolean registerInteraction, int layoutRes) {
        // Reuses the displayed ad if one is set, else takes the earliest available cached ad; the
        // remove below takes it out of the list so load() cannot serve it again.
        if (cachedAd == null) {
            cachedAd = CachedAd.findFirstValid(cachedAds);
        }
        cachedAds.remove(cachedAd);
        // The chosen layout is inflated into a NativeAdLayout container; when a parent is given,
        // the container copies the inner layout's width and height so it sizes like that layout.
        LayoutInflater inflater = LayoutInflater.from(parent != null ? parent.getContext() : context);
        NativeAdLayout container = (NativeAdLayout) inflater.inflate(R.layout.native_ad_fb_container, parent, false);
        View innerLayout = inflater.inflate(layoutRes, container, false);
        ViewGroup.LayoutParams laytoutParams = innerLayout.getLayoutParams();
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        if (parent != null && containerParams != null && laytoutParams != null) {
            containerParams.width = laytoutParams.width;
            containerParams.height = laytoutParams.height;
        }
        container.addView(innerLayout);
        bindViews((NativeAdBase) cachedAd.getAd(), container, registerInteraction, false);
        // onAdStarted is signalled only after the view is built and bound.
        if (callback instanceof AdEventListener) {
            ((AdEventListener) callback).onAdStarted(this, this);
        }
        return container;
    }

    /**
     * Binds the ad assets into the container; with lowProfile set, no asset is bound.
     */
    private void bindViews(NativeAdBase adObject, NativeAdLayout container, boolean registerInteraction, boolean lowProfile) {
        if (adObject == null) {
            return;
        }
        ImageView imageView = container.findViewById(ViewIds.native_ad_image);
        ImageView iconView = container.findViewById(ViewIds.native_ad_icon);
        TextView titleView = container.findViewById(ViewIds.native_ad_title);
        TextView descView = container.findViewById(ViewIds.native_ad_sub_title);
        TextView actionButton = container.findViewById(ViewIds.native_ad_action_button);

        View suppressClickView = container.findViewById(ViewIds.native_ad_suppress_click);
        AdUtils.removeAdView(suppressClickView);

        AdIconView mxAdIconView = null;
        MediaView mxMediaView = null;

        ViewGroup choiceContainer = container.findViewById(ViewIds.native_ad_choice_container);

        // The AdOptionsView is scaled to 70% around a pivot 23dp from the left and half that from
        // the top; the >> 1 halves the pixel value, e.g. 69px at a density of 3 becomes 34px.
        if (!lowProfile && choiceContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(choiceContainer.getContext(), adObject, container);
            adOptionsView.setSingleIcon(true);
            choiceContainer.setScaleX(0.7f);
            choiceContainer.setScaleY(0.7f);
            choiceContainer.setPivotX(AdUtils.dpToPx(context, 23.0f));
            choiceContainer.setPivotY(AdUtils.dpToPx(context, 23.0f) >> 1);
            choiceContainer.addView(adOptionsView, 0);
        }

        // The placeholder ImageView is swapped for an AdIconView at the same child index with the
        // same layout params and id, so the layout and later findViewById calls still find it;
        // registerViewForInteraction below takes this SDK view.
        if (!lowProfile && iconView != null) {
            ViewGroup parent = (ViewGroup) iconView.getParent();
            int childCnt = parent.getChildCount();
            int index = -1;
            for (int i = 0; i < childCnt; i++) {
                if (iconView == parent.getChildAt(i)) {
                    index = i;
                    break;
                }
            }
            mxAdIconView = new AdIconView(iconView.getContext());
            mxAdIconView.setLayoutParams(iconView.getLayoutParams());
            parent.addView(mxAdIconView, index);
            mxAdIconView.setId(iconView.getId());

            parent.removeView(iconView);
        }

        if (!lowProfile && titleView != null) {
            titleView.setText(adObject.getAdvertiserName());
        }

        if (!lowProfile && descView != null) {
            descView.setText(adObject.getAdBodyText());
        }

        if (!lowProfile && actionButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            actionButton.setVisibility(adObject.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            actionButton.setText(adObject.getAdCallToAction());
        }

        // Same swap as the icon, with a MediaView replacing the image placeholder.
        if (!lowProfile && imageView != null) {
            ViewGroup parent = (ViewGroup) imageView.getParent();
            int childCnt = parent.getChildCount();
            int index = -1;
            for (int i = 0; i < childCnt; i++) {
                if (imageView == parent.getChildAt(i)) {
                    index = i;
                    break;
                }
            }
            mxMediaView = new MediaView(imageView.getContext());
            mxMediaView.setLayoutParams(imageView.getLayoutParams());
            parent.addView(mxMediaView, index);
            mxMediaView.setId(imageView.getId());
            parent.removeView(imageView);
        }


        // The whole container is registered, with the action button as the only extra clickable
        // view; banner ads get no media view.
        if (registerInteraction) {
            List<View> clickableViews = new ArrayList<>();
            if (actionButton != null) {
                clickableViews.add(actionButton);
            }

            if (adObject instanceof NativeAd) {
                ((NativeAd) adObject).registerViewForInteraction(container, mxMediaView, mxAdIconView, clickableViews);
            } else if (adObject instanceof NativeBannerAd) {
                ((NativeBannerAd) adObject).registerViewForInteraction(container, mxAdIconView, clickableViews);
            }
        }
    }

    /**
     * Maps 1000 to 2 and 1001 to 3; every other code passes through unchanged.
     */
    private int mapErrorCode(int error) {
        switch (error) {
            case 1000:
                return 2;
            case 1001:
                return 3;
        }
        return error;
    }
}
