/*
 * Shows one in-app video ad inside a host view and reports what happens to it. The constructor
 * builds an MXAdRequest with this object as its listener, and loadAd starts it. Fetch, cache,
 * error and close events pass straight through to the caller's AdListener. onViewCreated reads the
 * response and fills the CTA and body views. bindView then resets per-play state, starts
 * viewability tracking and schedules the CTA reveal. Player progress drives the impression,
 * 3-second, 10-second and completion trackers, and release reports the close with the watched time
 * and drops the views.
 */
package com.torvitec.monetize.inappad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvitec.monetize.nativead.NativeAdViewIds;
import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.tracking.AdViewabilityListener;
import com.torvitec.monetize.tracking.OmidViewabilityTracker;
import com.torvitec.monetize.tracking.TrackingUrlSender;
import com.torvitec.monetize.mxads.response.ad.AdDetail;
import com.torvitec.monetize.mxads.response.ad.AdResponse;
import com.torvitec.monetize.mxads.response.ad.Colors;
import com.torvitec.monetize.mxads.response.ad.Cta;
import com.torvitec.monetize.mxads.response.ad.ViewabilityTracker;
import com.torvitec.monetize.mxads.util.AbstractAdListener;
import com.torvitec.monetize.mxads.util.AdListener;
import com.torvitec.monetize.mxads.util.AdUtils;
import com.torvitec.monetize.mxads.util.MXAdRequest;
import com.torvitec.monetize.mxads.util.VideoPlayer;
import com.torvitec.monetize.mxads.webview.AdWebViewActivity;
import com.torvitec.monetize.v2.placement.AdContainer;
import com.torvitec.monetize.v2.placement.ViewAdRenderer;
import com.torvitec.monetize.v2.placement.AdViewModel;

import app.log.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The same object listens to the request (through AbstractAdListener) and to the player
 * (getViewListener returns this), so request and playback events update one shared state.
 */
public class InAppAdView extends AbstractAdListener implements ViewAdRenderer, AdViewProvider, VideoPlayer.VideoPlayerListener {

    /**
     * Never null after construction: a missing config becomes an empty JSONObject, so the opt
     * reads below fall back to their defaults.
     */
    private final JSONObject adConfig;
    private final AdListener adListener;
    /**
     * Once-only guards. resetState clears ctaClicked, completed and impressionSent on each
     * bindView, but nothing resets the 3-second and 10-second flags, so those trackers fire at
     * most once per instance.
     */
    private boolean ctaClicked = false;
    private boolean completed;
    private boolean impressionSent;
    private boolean threeSecTracked;
    private boolean tenSecTracked;
    private AdResponse adResponse;

    //View
    private View adView;
    private ViewGroup ctaContainer;
    private View nativeAdTag;
    private TextView bodyText;
    private Button ctaButton;
    private final MXAdRequest adRequest;

    private AdDetail adDetail;
    private AdViewabilityListener playbackListener;
    /**
     * Shared by the body text and the CTA button, so tapping either one counts as a CTA click.
     */
    private View.OnClickListener clickListener = v -> onCtaClicked();

    /**
     * Milliseconds of playback summed from position deltas in onProgress, including across loops;
     * it becomes videoDuration in the close map.
     */
    private long watchedTime;
    /**
     * The last playback error; when set, reportClose sends it instead of the skip and auto-close
     * flags.
     */
    private Throwable error;
    private long lastPosition;
    /**
     * Seconds the CTA stays dimmed after bindView; zero or less turns dimming off and applies the
     * ad colors at once.
     */
    private final double ctaDimTimeSec;
    /**
     * Main-thread handler that only carries the delayed CTA reveal; release clears it so a pending
     * reveal cannot run later.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds passed to AdViewModel, defaulting to 5 when the config has no value.
     */
    private final long fullVideoModeTime;

    public InAppAdView(Context context, String placementId, JSONObject adConfig, AdListener adListener) {
        // The listener is required because every request event and the close report are sent
        // through it.
        if (adListener == null) {
            throw new NullPointerException("adListener cannot be null");
        }
        this.adListener = adListener;
        if (adConfig == null) {
            adConfig = new JSONObject();
        }
        this.adConfig = adConfig;
        fullVideoModeTime = this.adConfig.optLong("fullVideoModeTimeInSec", 5);
        ctaDimTimeSec = this.adConfig.optDouble("ctaButtonDimTimeInSec", 2);

        MXAdRequest.Builder builder = new MXAdRequest.Builder(context, placementId);
        // The request is built without preloading, and onAdShown clears its cache again once the
        // impression is recorded.
        builder.setPreloadEnabled(false);
        // Registering this object sends the request callbacks to the overrides below, which then
        // forward them to adListener.
        builder.setListener(this);
        adRequest = builder.build();
    }

    @Override
    public void onStarted() {
        if (playbackListener != null) {
            playbackListener.onResume();
        }
    }

    @Override
    public void onPaused() {
        if (playbackListener != null) {
            playbackListener.onPause();
        }
    }

    @Override
    public VideoPlayer.VideoPlayerListener getViewListener() {
        return this;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // not supported
    }

    @Override
    public void onViewCreated(View view) {
        if (view == null) {
            return;
        }
        adView = view;
        // The response is read only after the host creates the view. If it is empty, adDetail
        // stays null and bindView later returns without doing anything.
        adResponse = adRequest.getAdResponse();
        if (adResponse == null || adResponse.isEmpty()) {
            return;
        }
        adDetail = adResponse.getPayload().getAdDetail();
        bindViews();
        // Starts the button transparent at 0.4 alpha until bindView schedules the reveal.
        dimCtaButton();
    }

    @Override
    public void release() {
        // Treats a release before completion as a user skip. For example, release after
        // onCompleted reports userSkipped false and autoClose true.
        closeAd(!completed);
        ctaContainer = null;
        if (playbackListener != null) {
            playbackListener.release();
            playbackListener = null;
        }
        // ctaButton is still set at this point, so the button is dimmed again before its reference
        // is dropped.
        dimCtaButton();
        handler.removeCallbacksAndMessages(null);
        nativeAdTag = null;
        adView = null;
        ctaButton = null;
        bodyText = null;
        error = null;
    }

    /**
     * The error and the 3-second and 10-second flags survive this reset.
     */
    private void resetState() {
        ctaClicked = false;
        completed = false;
        impressionSent = false;
        lastPosition = 0;
        watchedTime = 0;
    }

    private void startCtaReveal() {
        if (ctaDimTimeSec > 0) {
            dimCtaButton();
            scheduleCtaReveal();
        } else {
            applyColors(adDetail.getColors());
        }
    }

    private void scheduleCtaReveal() {
       if (ctaButton == null) return;
        // Drops any earlier reveal, so rebinding restarts the countdown instead of queueing a
        // second one.
        handler.removeCallbacksAndMessages(null);
       // The delay is the config seconds times 1000, so the default of 2 waits 2000 ms and 1.5
       // waits 1500 ms.
       handler.postDelayed(() -> {
           // The view may have been released while the reveal was pending.
           if (ctaButton == null) return;
           applyColors(adDetail.getColors());
           // Fades from the 0.4 dim alpha to fully opaque over 500 ms.
           ctaButton.animate().setDuration(500).alpha(1.0f);
       }, (long) (ctaDimTimeSec * 1000));
    }

    private void trackTenSecondView() {
        if (tenSecTracked) {
            return;
        }
        tenSecTracked = true;
        trackUrls(adDetail.getVideo10secTracker());
    }

    private void trackThreeSecondView() {
        if (threeSecTracked) {
            return;
        }
        threeSecTracked = true;
        trackUrls(adDetail.getVideo3secTracker());
    }

    /**
     * Needs a CTA with a non-empty URL. Only the first click reports onAdClicked and sends the
     * CTA tracking URLs. Every click opens the URL and notifies the viewability tracker.
     */
    private void onCtaClicked() {
        Cta cta = adDetail.getCta();
        // adListener is always set by the constructor, so in practice this returns only for a
        // missing CTA or an empty CTA URL.
        if (adListener == null || cta == null || TextUtils.isEmpty(cta.getCtaUrl())) {
            AppLogger.logWarning("adListener/cta cannot be null", "MXAdInAppAdView");
            return;
        }
        if (!ctaClicked) {
            adListener.onAdClicked();
            trackUrls(cta.getCtaTrackingUrl());
        }
        ctaClicked = true;
        openCtaUrl(cta);
        AdViewabilityListener listener = playbackListener;
        if (listener != null) {
            listener.onClick();
        }
    }

    private void trackUrls(List<String> list) {
        // Needs adResponse. The trackers run only after onViewCreated has set adDetail from a
        // non-empty response.
        TrackingUrlSender.getInstance().sendTrackingUrls(list, adResponse.getPayload().getAdId());
    }

    private void trackImpression() {
        trackUrls(adDetail.getImpressionTracker());
    }

    private void trackVideoComplete() {
        trackUrls(adDetail.getVideoCompleteTracker());
    }

    @Override
    public void onAdFetched() {
        if (adListener != null) {
            adListener.onAdFetched();
        }
    }

    @Override
    public void onCachedAdReady() {
        if (adListener != null) {
            adListener.onCachedAdReady();
        }
    }

    @Override
    public void onAdClosed(Map<String, Object> map) {
        if (adListener != null) {
            adListener.onAdClosed(map);
        }
    }

    @Override
    public void onError(int errorCode) {
        if (adListener != null) {
            adListener.onError(errorCode);
        }
    }

    private void openCtaUrl(Cta cta) {
        // A click after release still reports the click, but no page opens.
        if (adView == null) return;
        // The CTA URL is passed through the tracking URL builder with the ad id before the web
        // view activity opens it.
        String ctaUrl = TrackingUrlSender.getInstance().buildTrackingUrl(cta.getCtaUrl(), adResponse.getPayload().getAdId());
        AdWebViewActivity.start(adView.getContext(), ctaUrl, cta.enableDeepLink());
    }

    private void startViewabilityTracking(View view, AdContainer container) {
        // Ends any earlier session first, so each bind has at most one tracker.
        if (this.playbackListener != null) {
            this.playbackListener.release();
            this.playbackListener = null;
        }
        ViewabilityTracker viewabilityTracker = adDetail.getViewabilityTracker();
        if (viewabilityTracker != null && viewabilityTracker.isEnabled()) {
            viewabilityTracker.setParams(AdUtils.buildViewabilityParams(adResponse));
            // The media type argument is 1 for video responses and 0 otherwise.
            AdViewabilityListener playbackListener = new OmidViewabilityTracker(view, viewabilityTracker, adResponse.isVideoType() ? 1 : 0, false);
            this.playbackListener = playbackListener;
            playbackListener.onStart(false, 0, container);
        }
    }

    private void setCtaColor(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Needs adView and ctaButton. Every caller checks ctaButton first, and adView is set
        // whenever the button is.
        shape.setCornerRadius(adView.getResources().getDimension(R.dimen.btn_cta_corner_radius));
        shape.setColor(color);
        ctaButton.setBackground(shape);
    }

    @Override
    public void onProgress(long totalDurationMillis, long position, float videoScale) {
        // A zero duration is ignored, because the end-of-video checks below compare against it.
        if(totalDurationMillis == 0) {
            return;
        }
        // Detects a loop. If the last position was within 1 s of the end and the new one is under
        // 1 s, counting restarts from 0. Example: duration 15000, last 14500, new 200 adds 200
        // instead of -14300.
        if (lastPosition + 1000 >= totalDurationMillis && position < 1000) {
            lastPosition = 0;
        }
        watchedTime += (position - lastPosition);
        lastPosition = position;
        // Whole seconds, truncated, so 2999 ms is 2 and the 3-second tracker first fires at 3000
        // ms.
        int positionInSeconds = (int) (position / 1000);
        // More than 300 ms of playback counts as the impression; onAdShown itself keeps it to once
        // per bind.
        if (position > 300) {
            onAdShown();
        }
        if (positionInSeconds >= 3) {
            trackThreeSecondView();
        }
        if (positionInSeconds >= 10) {
            trackTenSecondView();
        }
        if (playbackListener != null) {
            playbackListener.onProgress(totalDurationMillis, position, videoScale);
        }
        // Within 300 ms of the end counts as finished. For duration 15000, position 14700 triggers
        // completion, because players may never report the exact end.
        if(position + 300 >= totalDurationMillis) {
            onCompleted();
        }
    }

    @Override
    public void onCompleted() {
        if (completed) {
            return;
        }
        completed = true;
        trackVideoComplete();
        if (playbackListener != null) {
            playbackListener.onComplete();
        }
    }

    @Override
    public void bindView(View view, AdContainer container) {
        // adDetail is set only by onViewCreated with a non-empty response, so binding before that
        // does nothing.
        if (view == null || adDetail == null) {
            return;
        }
        resetState();
        startViewabilityTracking(view, container);
        // Views are looked up again only when the host passes a different view; the same view
        // keeps its existing bindings.
        if (adView != view) {
            adView = view;
            bindViews();
        }
        startCtaReveal();
    }


    @Override
    public void onBufferingChanged(boolean mute) {
        // The boolean goes on as the mute state of a volume change.
        if (playbackListener != null) {
            playbackListener.onVolumeChanged(mute);
        }
    }

    @Override
    public void onPlaybackError(Throwable error) {
        this.error = error;
    }

    private void applyColors(Colors colors) {
        if (colors == null)
            return;
        String ctaBoxColor = colors.getCtaBox();
        // A valid hex ctaBox color gets a rounded shape in that color; otherwise the button goes
        // back to the default CTA drawable.
        if (AdUtils.isHexColor(ctaBoxColor) && ctaButton != null) {
            setCtaColor(Color.parseColor(ctaBoxColor));
        } else if (ctaButton != null) {
            ctaButton.setBackground(ContextCompat.getDrawable(adView.getContext(), R.drawable.bg_btn_cta));
        }
        if (AdUtils.isHexColor(colors.getCtaText())) {
            if (ctaButton != null) ctaButton.setTextColor(Color.parseColor(colors.getCtaText()));
        }
        // The title color is also applied in bindViews, so colors given only for the title show
        // even while the CTA is dimmed.
        applyTitleColor(colors);
    }

    private void applyTitleColor(Colors colors) {
        if (bodyText == null || colors == null) {
            return;
        }
        if (AdUtils.isHexColor(colors.getTitleTextColor())) {
            bodyText.setTextColor(Color.parseColor(colors.getTitleTextColor()));
        }
    }

    private void closeAd(boolean isUserSkipped) {
        if (playbackListener != null && isUserSkipped) {
            // Only a skip is reported to the viewability tracker; a finished ad already reported
            // onComplete.
            playbackListener.onSkipped();
        }
        // Skipped and finished are always opposites here, and the accumulated watchedTime is sent
        // as the duration.
        reportClose(isUserSkipped, !isUserSkipped, watchedTime);
    }

    /**
     * An error replaces the skip and auto-close flags in the map. A watchedTime of -1 leaves the
     * duration out. The close goes out through the listener's onAdClosed, and the tracker is then
     * released.
     */
    private void reportClose(boolean skipped, boolean finished, long watchedTime) {
        if (adListener != null) {
            Map<String, Object> map = new HashMap<>();
            if (error != null) {
                map.put("errorReason", AdUtils.nullToEmpty(error.toString()));
            } else {
                map.put("userSkipped", skipped);
                map.put("autoClose", finished);
            }
            if (watchedTime != -1) {
                map.put("videoDuration", watchedTime);
            }
            adListener.onAdClosed(map);
        }
        if (playbackListener != null) {
            playbackListener.release();
            playbackListener = null;
        }
    }

    private void bindViews() {
        // Each lookup uses the ids shared with native ads, so the host layout must provide them.
        nativeAdTag = adView.findViewById(NativeAdViewIds.id_mxad_native_ad_tag);
        nativeAdTag.setVisibility(View.VISIBLE);
        ctaContainer = adView.findViewById(NativeAdViewIds.id_mxad_native_btn_container);
        bodyText = adView.findViewById(NativeAdViewIds.detail_desc);
        if (ctaContainer != null) {
            ctaContainer.setVisibility(View.VISIBLE);
            ctaButton = ctaContainer.findViewById(NativeAdViewIds.mxad_btn_cta);
            // If the container lacks the button id, its children are replaced with the inflated
            // default CTA layout and the lookup is repeated.
            if (ctaButton == null) {
                ctaContainer.removeAllViews();
                LayoutInflater li = LayoutInflater.from(adView.getContext());
                li.inflate(R.layout.ad_cta_button, ctaContainer, true);
                ctaButton = ctaContainer.findViewById(NativeAdViewIds.mxad_btn_cta);
            }
        }
        if (bodyText != null) {
            bodyText.setText(adDetail.getBody());
            // The body text gets the CTA click handler whether or not the button itself is shown.
            bodyText.setOnClickListener(clickListener);
        }
        if (ctaButton != null) {
            if (adDetail.getCta() != null && !TextUtils.isEmpty(adDetail.getCta().getCtaText())) {
                ctaButton.setText(adDetail.getCta().getCtaText());
                ctaButton.setOnClickListener(clickListener);
            } else {
                // With no CTA text the button is hidden, but its earlier click listener, if any,
                // is not removed.
                ctaButton.setVisibility(View.GONE);
            }

        }
        applyTitleColor(adDetail.getColors());
    }

    public boolean loadAd() {
        // Returns whether a request was issued; the loader sends its AD_REQUEST event only when
        // this is true.
        return adRequest.loadAd();
    }

    @Override
    public void onAdShown() {
        if (impressionSent) {
            return;
        }
        impressionSent = true;
        // The cached response is cleared once the impression is recorded, so this request does not
        // serve it again.
        adRequest.clearCache();
        trackImpression();
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    @Override
    public void onAdClicked() {

    }

    public Map<String, Object> getRequestMap() {
        return adRequest.getRequestParams();
    }

    public int getTimeToExpire() {
        return adRequest.getTimeToExpire();
    }

    public long getLoadTime() {
        return adRequest.getLoadTime();
    }

    @Override
    public AdViewModel createViewModel() {
        Map<String, Object> requestMap = adRequest.getRequestParams();
        AdResponse response = adRequest.getAdResponse();
        // A model needs a request map holding a non-empty String under cmsVideoId and a non-empty
        // response; otherwise null is returned. The skip time comes from the ad detail.
        if (requestMap == null || requestMap.isEmpty()) {
            return null;
        }
        Object value = requestMap.get("cmsVideoId");
        if (!(value instanceof String)) {
            return null;
        }
        String videoId = (String) value;
        if (videoId.isEmpty() || response == null || response.isEmpty()) {
            return null;
        }
        return new AdViewModel(videoId, response.getPayload().getAdDetail().getSkipTime(), fullVideoModeTime);
    }

    private void dimCtaButton() {
        // Does nothing when dimming is turned off, so the reveal path alone then sets the colors.
        if (ctaButton != null && ctaDimTimeSec > 0) {
            setCtaColor(Color.TRANSPARENT);
            ctaButton.setAlpha(0.4f);
        }
    }
}
