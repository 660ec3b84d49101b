/*
 * Full-screen interstitial that shows one banner or video ad passed in through start(), runs its
 * skip and auto-close timers, and reports impressions, clicks, video milestones and the close to
 * the listener held in AdCallbackHolder and to tracking URLs. onCreate() reads the ad, binds
 * views, inflates the banner or video creative, starts the timers, sets up viewability and fires
 * the impression, in that order. A 250 ms tick loop on the handler and the VideoPlayer callbacks
 * share timing state in startTime, playbackPosition and pauseStartTime. Closing goes through
 * reportClose(), which clears adListener, so a close is reported at most once and the tick loop
 * stops.
 */
package com.torvitec.monetize.mxads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppLogger;
import com.torvitec.monetize.mxads.response.ad.AdDetail;
import com.torvitec.monetize.mxads.response.ad.AdResponse;
import com.torvitec.monetize.mxads.response.ad.Colors;
import com.torvitec.monetize.mxads.response.ad.Cta;
import com.torvitec.monetize.mxads.response.ad.ViewabilityTracker;
import com.torvitec.monetize.mxads.util.AdCallbackHolder;
import com.torvitec.monetize.mxads.util.AdListener;
import com.torvitec.monetize.mxads.util.AdManager;
import com.torvitec.monetize.mxads.util.AdUtils;
import com.torvitec.monetize.mxads.util.VideoPlayer;
import com.mx.welvilor.view.AspectRatioTextureView;
import com.torvitec.monetize.mxads.webview.AdWebViewActivity;
import com.torvitec.monetize.nativead.NativeAdViewIds;
import com.next.innovation.takatak.lite.R;
import com.torvitec.monetize.tracking.AdViewabilityListener;
import com.torvitec.monetize.tracking.OmidViewabilityTracker;
import com.torvitec.monetize.tracking.TrackingUrlSender;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MXAdActivity extends FlingDismissActivity
        implements VideoPlayer.VideoPlayerListener {

    /**
     * Created with no looper argument, so it runs tickRunnable on the thread that built the
     * activity; onDestroy() removes all of its callbacks.
     */
    private Handler handler = new Handler();
    private View.OnClickListener clickListener = v -> onCtaClicked();
    private AdResponse adResponse;
    private AdDetail adDetail;
    /**
     * Wall-clock ms when startAutoClose() ran, moved forward by each pause in onStarted();
     * onSaveInstanceState() saves it for the staleness check in onCreate().
     */
    private long startTime = 0;
    /**
     * Last position in ms reported by onProgress(), or -1 before any report; reportClose() then
     * falls back to wall-clock time.
     */
    private long playbackPosition = -1L;

    private ImageView pauseIcon;
    private AspectRatioTextureView videoView;
    private TextView skipText;
    private ProgressBar autoCloseProgress;

    private Runnable tickRunnable = () -> {
        updateTimers();
    };
    private boolean ctaClicked = false;
    private TextView bodyText;
    private TextView titleText;
    private Button ctaButton;
    private AdListener adListener;
    private ImageView closeButton;
    /**
     * Gates closing by back, swipe-down and the skip text; set by startAutoClose(),
     * updateSkipButton() and onPlaybackError().
     */
    private boolean skippable;
    /**
     * Each milestone tracker fires once; these flags stop repeats from later onProgress() calls.
     */
    private boolean threeSecTracked;
    private boolean tenSecTracked;

    private AdViewabilityListener viewabilityListener;
    /**
     * Set by onPaused(); onStarted() reads it and resets it.
     */
    private long pauseStartTime;
    private final Runnable forceCloseRunnable;
    /**
     * Non-null when the ad closes after a playback error or a forced close; reportClose() then
     * sends errorReason in place of the skip and auto-close flags.
     */
    private Throwable closeError;

    private FrameLayout adContainer;

    /**
     * Video ads measure played time by player position, so pauses and buffering don't advance it;
     * banners use wall-clock time since startTime. Before the first progress report a video
     * returns -1, which updateTimers() truncates to 0 seconds.
     */
    private long getPlayedTime() {
        if (adResponse != null && adResponse.isVideoType()) {
            return playbackPosition;
        } else {
            return System.currentTimeMillis() - startTime;
        }
    }

    {

        // Setting closeError before closing makes the close report carry the reason "force closed
        // ad by app".
        forceCloseRunnable = () -> {
            closeError = new RuntimeException("force closed ad by app");
            closeAd(false);
        };
    }

    /**
     * Shared views are bound for every ad type; a type other than banner or video, compared
     * case-insensitively, gets no creative inflated into the container.
     */
    private void initLayout() {
        adContainer = findViewById(NativeAdViewIds.container);
        bindViews();

        if ("banner".equalsIgnoreCase(adDetail.getType())) {
            showBannerAd();
        } else if ("video".equalsIgnoreCase(adDetail.getType())) {
            showVideoAd();
        }
    }

    /**
     * Title, body, icon and CTA button all route to onCtaClicked(), and the CTA button is hidden
     * when the ad has no CTA text. The close button always closes as a user skip, while the skip
     * text closes only once skippable is true.
     */
    private void bindViews() {
        bodyText = findViewById(NativeAdViewIds.tv_ad_body);
        titleText = findViewById(NativeAdViewIds.tv_title);
        ImageView iconView = findViewById(NativeAdViewIds.iv_icon);
        ImageView appIconView = findViewById(NativeAdViewIds.iv_app_icon);
        ctaButton = findViewById(NativeAdViewIds.mxad_btn_cta);
        skipText = findViewById(NativeAdViewIds.tvSkip);
        autoCloseProgress = findViewById(NativeAdViewIds.progress_auto_close_timer);
        closeButton = findViewById(NativeAdViewIds.btn_close);

        bindTexts();
        loadIcon(iconView);
        appIconView.setImageResource(AdManager.getInstance().getAppIconResId());

        if (adDetail.getCta() != null && !TextUtils.isEmpty(adDetail.getCta().getCtaText())) {
            ctaButton.setText(adDetail.getCta().getCtaText());
        } else {
            ctaButton.setVisibility(View.GONE);
        }

        bodyText.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        ctaButton.setOnClickListener(clickListener);

        applyColors();

        closeButton.setOnClickListener(v -> closeAd(true));

        skipText.setOnClickListener(v -> {
            if (skippable) {
                closeAd(true);
            }
        });
    }

    /**
     * Inflating with adContainer as root attaches the layout and returns the container, so
     * cover_image is looked up inside it. The cover image acts as a CTA click.
     */
    private void showBannerAd() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.interstitial_banner, adContainer);
        ImageView coverImage = view.findViewById(NativeAdViewIds.cover_image);
        AdManager.getInstance().getImageLoader()
                .loadImageSized(this, adResponse.getCoverImageUrl(), 0, 0, coverImage);

        coverImage.setOnClickListener(v -> onCtaClicked());
    }

    /**
     * Playback starts at once with this activity as the VideoPlayerListener, so progress, pauses,
     * completion and errors come back through the callbacks below; onDestroy() releases the
     * player.
     */
    private void showVideoAd() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.interstitial_video, adContainer);
        videoView = view.findViewById(NativeAdViewIds.video_view);
        videoView.requestFocus();
        videoView.setResizeMode(adDetail.isLandscapeVideo() ? 1 : 4);

        pauseIcon = view.findViewById(NativeAdViewIds.iv_pause);
        pauseIcon.setImageResource(AdManager.getInstance().getPlayIconResId());
        AdManager.getInstance().getVideoPlayer()
                 .play(this, this,
                 videoView, adResponse.getVideoUrl(), adDetail.getMute());
    }

    /**
     * Fills the CTA URL's macros with this ad id and a fresh request id, then opens it in
     * AdWebViewActivity, allowing deep links when the CTA enables them.
     */
    private void openCta() {
        AdWebViewActivity.start(this,
                TrackingUrlSender.getInstance().buildTrackingUrl(
                        adDetail.getCta().getCtaUrl(), adResponse.getPayload().getAdId()),
                adDetail.getCta().enableDeepLink());
    }

    private void trackTenSeconds() {
        if (!tenSecTracked) {
            tenSecTracked = true;
            sendTrackers(adDetail.getVideo10secTracker());
        }
    }

    private void trackThreeSeconds() {
        if (!threeSecTracked) {
            threeSecTracked = true;
            sendTrackers(adDetail.getVideo3secTracker());
        }
    }

    /**
     * Without a listener or a CTA URL nothing happens. The listener callback and the CTA trackers
     * fire only on the first click, while the landing page opens and viewability sees a click on
     * every click.
     */
    private void onCtaClicked() {
        Cta cta = adDetail.getCta();
        if (adListener == null || cta == null || TextUtils.isEmpty(cta.getCtaUrl())) {
            AppLogger.logWarning("adListener/cta cannot be null", "MXAdActivity");
            return;
        }

        if (!ctaClicked) {
            adListener.onAdClicked();
            sendTrackers(adDetail.getCta().getCtaTrackingUrl());
        }

        ctaClicked = true;
        openCta();

        if (viewabilityListener != null) {
            viewabilityListener.onClick();
        }
    }

    /**
     * Called last in onCreate(), once the views and viewability session exist; adListener is
     * non-null here because onCreate() finishes early otherwise.
     */
    private void trackImpression() {
        adListener.onAdShown();

        sendTrackers(adDetail.getImpressionTracker());
    }

    private void trackVideoComplete() {
        sendTrackers(adDetail.getVideoCompleteTracker());
    }

    /**
     * Skipped when the ad has no tracker or it is disabled. The tracker gets 1 for video and 0 for
     * banners, and the ad counts as skippable only when skipTime is positive; no container is
     * passed, so no friendly obstructions are registered.
     */
    private void setupViewability() {
        ViewabilityTracker tracker = adDetail.getViewabilityTracker();

        if (tracker == null || !tracker.isEnabled()) {
            return;
        }

        tracker.setParams(AdUtils.buildViewabilityParams(adResponse));
        viewabilityListener = new OmidViewabilityTracker(findViewById(NativeAdViewIds.parent_layout),
                tracker, adResponse.isVideoType() ? 1 : 0, adDetail.getMute());
        viewabilityListener.onStart(adDetail.getSkipTime() > 0, adDetail.getSkipTime(), null);
    }

    /**
     * A null or empty body or title hides its view.
     */
    private void bindTexts() {
        if (!TextUtils.isEmpty(adDetail.getBody())) {
            bodyText.setVisibility(View.VISIBLE);
            bodyText.setText(AdUtils.nullToEmpty(adDetail.getBody()));
        } else {
            bodyText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(adDetail.getTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(AdUtils.nullToEmpty(adDetail.getTitle()));
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Each color is applied only when AdUtils.isHexColor() accepts it, so Color.parseColor() sees
     * only checked strings; the title color also colors the body. Missing colors keep the layout
     * defaults.
     */
    private void applyColors() {
        Colors colors = adDetail.getColors();
        if (colors == null) {
            return;
        }

        String bgColor = colors.getCtaBox();
        if (AdUtils.isHexColor(bgColor)) {
            GradientDrawable drawable =
                    new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(getResources()
                    .getDimension(R.dimen.btn_cta_corner_radius));
            drawable.setColor(Color.parseColor(bgColor));
            ctaButton.setBackground(drawable);
        }

        if (AdUtils.isHexColor(colors.getCtaText())) {
            ctaButton.setTextColor(Color.parseColor(colors.getCtaText()));
        }

        if (AdUtils.isHexColor(colors.getTitleTextColor())) {
            titleText.setTextColor(Color.parseColor(colors.getTitleTextColor()));
            bodyText.setTextColor(Color.parseColor(colors.getTitleTextColor()));
        }

    }

    /**
     * With an auto-close time under 5 s and no positive skip time, the ad is skippable at once,
     * shows the close button and starts no tick loop, so it never auto-closes. Otherwise the close
     * button is hidden and this updateTimers() call starts the loop. For example, auto-close 3
     * with skip 0 takes the first branch; auto-close 3 with skip 5 takes the second.
     */
    private void startAutoClose() {
        startTime = System.currentTimeMillis();
        if (adDetail.getAutoCloseTime() < 5 && adDetail.getSkipTime() <= 0) {
            skippable = true;
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            updateTimers();
        }
    }

    /**
     * Stops once reportClose() has cleared adListener, which ends the loop after a close. Each
     * tick reschedules itself 250 ms later; onPaused() removes the pending tick and onStarted()
     * restarts it.
     */
    private void updateTimers() {
        if (adListener == null) {
            return;
        }

        int playedSeconds = (int) (getPlayedTime() / 1000);
        updateSkipButton(playedSeconds);
        updateAutoCloseProgress(playedSeconds);
        handler.postDelayed(tickRunnable, 250);
    }

    /**
     * The ad travels as a Serializable intent extra; starting an activity from a non-Activity
     * context requires NEW_TASK.
     */
    public static void start(Context context, AdResponse data) {
        Intent intent = new Intent(context, MXAdActivity.class);
        intent.putExtra("extra_ad_data", data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shown only for auto-close times of 5 s or more. Progress is played ms divided by
     * totalSeconds times 10, which is a percentage of the total: 3000 ms of a 10 s time gives 3000
     * / 100 = 30. When played seconds reach the total, the ad closes as an auto-close.
     */
    private void updateAutoCloseProgress(int playedSeconds) {
        int totalSeconds = adDetail.getAutoCloseTime();
        if (totalSeconds >= 5) {
            autoCloseProgress.setVisibility(View.VISIBLE);
            if (playedSeconds < totalSeconds) {
                autoCloseProgress.setProgress(
                        (int) (getPlayedTime() / (totalSeconds * 10.0)));
            } else {
                closeAd(false);
            }
        } else {
            autoCloseProgress.setVisibility(View.GONE);
        }
    }

    /**
     * With a positive skip time the text counts down, e.g. a skip time of 5 with 2 s played shows
     * 3, and the ad becomes skippable at 5 s. A skip time of 0 makes it skippable at once; a
     * negative one hides the text and leaves skippable unchanged.
     */
    private void updateSkipButton(int playedSeconds) {
        int totalSeconds = adDetail.getSkipTime();
        if (totalSeconds > 0) {
            skipText.setVisibility(View.VISIBLE);
            if (playedSeconds < totalSeconds) {
                skippable = false;
                skipText.setText(String.format(Locale.ENGLISH,
                        getString(R.string.placeholder_skip_ad),
                        totalSeconds - playedSeconds));
            } else {
                skippable = true;
                skipText.setText(R.string.skip_ad);
            }
        } else {
            if (totalSeconds == 0) {
                skippable = true;
            }
            skipText.setVisibility(View.GONE);
        }
    }

    /**
     * Swipe-down follows the same skippable rule as back.
     */
    @Override
    protected void onSwipeDown() {
        onBackPressed();
    }

    @Override
    public void onStarted() {
        // pauseStartTime 0 means no pause is pending. Moving startTime forward by the pause keeps
        // wall-clock timing free of the paused span, and the tick loop stopped in onPaused()
        // restarts.
        if (pauseStartTime != 0) {
            long pauseEnd = System.currentTimeMillis();
            startTime += (pauseEnd - pauseStartTime);
            updateTimers();
        }
        pauseStartTime = 0;

        if (pauseIcon != null) {
            pauseIcon.setVisibility(View.GONE);
        }

        if (viewabilityListener != null) {
            viewabilityListener.onResume();
        }
    }

    /**
     * Completion trackers and the viewability event go out before closing, because closeAd()
     * releases the viewability listener.
     */
    @Override
    public void onCompleted() {
        trackVideoComplete();
        if (viewabilityListener != null) {
            viewabilityListener.onComplete();
        }

        closeAd(false);
    }

    /**
     * Never calls super, so back cannot dismiss a non-skippable ad; a toast is shown instead.
     */
    @Override
    public void onBackPressed() {
        if (skippable) {
            closeAd(true);
        } else {
            Toast.makeText(this, R.string.ad_in_progress, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_x_ad);

        // A recreated activity whose saved start is more than one hour (3,600,000 ms) old, e.g.
        // restored two hours later, finishes instead of showing the ad.
        boolean isStale = savedInstanceState != null &&
                getSavedElapsed(savedInstanceState) > TimeUnit.HOURS.toMillis(1);
        adResponse = (AdResponse) getIntent().getSerializableExtra("extra_ad_data");
        adListener = AdCallbackHolder.getAdListener();
        // lets the app force close this ad
        AdCallbackHolder.setPendingRunnable(forceCloseRunnable);

        // finish() here still leads to onDestroy(), which reports a close only when a listener was
        // found.
        if (adResponse == null || adResponse.isEmpty()
                || adListener == null || isStale) {
            finish();
            return;
        }

        // initLayout() must come before startAutoClose(), which uses closeButton and the timer
        // views it binds.
        adDetail = adResponse.getPayload().getAdDetail();
        initLayout();
        startAutoClose();
        setupViewability();
        trackImpression();
    }

    /**
     * A listener still set here means no closeAd() ran, for example when the system destroys the
     * activity, so the close is reported as an auto-close with the last playback position.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adListener != null) {
            reportClose(false, true, playbackPosition);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (adResponse != null && adResponse.isVideoType()) {
            AdManager.getInstance().getVideoPlayer().release();
        }
    }

    /**
     * Only startTime is kept; onCreate() uses it to reject an ad recreated too late.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("key_start_time", startTime);
    }

    /**
     * A user skip reports userSkipped true and autoClose false; any other close reports the
     * reverse. Viewability hears onSkipped() only for user skips, before reportClose() releases
     * it.
     */
    private void closeAd(boolean userSkipped) {
        if (viewabilityListener != null && userSkipped) {
            viewabilityListener.onSkipped();
        }

        reportClose(userSkipped, userSkipped ? false : true, playbackPosition);
        finish();
        overridePendingTransition(R.anim.slide_no_change_info,
                R.anim.slide_up_info);
    }

    /**
     * The saved time defaults to now, so a missing key gives an elapsed time of 0.
     */
    private long getSavedElapsed(Bundle savedInstanceState) {
        return System.currentTimeMillis() - savedInstanceState
                .getLong("key_start_time", System.currentTimeMillis());
    }

    private void loadIcon(ImageView iconView) {
        if (!TextUtils.isEmpty(adResponse.getIcon())) {
            iconView.setVisibility(View.VISIBLE);
            AdManager.getInstance().getImageLoader()
                    .loadImageSized(this, adResponse.getIcon(), 0, 0, iconView);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }


    /**
     * Ignored once the ad is closed and adListener is null. Otherwise the tick loop stops and the
     * pause start is recorded so onStarted() can move startTime past the paused span.
     */
    @Override
    public void onPaused() {
        if (adListener != null) {
            handler.removeCallbacks(tickRunnable);
            pauseStartTime = System.currentTimeMillis();
            if (pauseIcon != null) {
                pauseIcon.setVisibility(View.VISIBLE);
            }

            if (viewabilityListener != null) {
                viewabilityListener.onPause();
            }
        }

    }

    /**
     * Sends the close to the listener once, then clears it, so a later call such as onDestroy()
     * after closeAd() only clears the shared holder and releases viewability. A videoDuration of
     * -1 means no playback report arrived, so wall-clock time is sent: a start at 10,000 ms and a
     * close at 14,500 ms reports 4500.
     */
    private void reportClose(boolean skippedByUser, boolean autoClosed, long videoDuration) {
        if (adListener != null) {
            Map<String, Object> params = new HashMap<>();
            if (closeError != null) {
                params.put("errorReason", AdUtils.nullToEmpty(closeError.toString()));
            } else {
                params.put("userSkipped", skippedByUser);
                params.put("autoClose", autoClosed);
            }

            params.put("videoDuration", videoDuration == -1 ?
                    (System.currentTimeMillis() - startTime) : videoDuration);
            adListener.onAdClosed(params);
            adListener = null;
        }

        AdCallbackHolder.setPendingRunnable(null);
        AdCallbackHolder.setAdListener(null);
        if (viewabilityListener != null) {
            viewabilityListener.release();
            viewabilityListener = null;
        }
    }

    /**
     * Every tracker of this ad uses its ad id as the macro payload.
     */
    private void sendTrackers(List<String> trackers) {
        TrackingUrlSender.getInstance()
                .sendTrackingUrls(trackers, adResponse.getPayload().getAdId());
    }

    @Override
    public void onBufferingChanged(boolean isBuffering) {
        if (viewabilityListener != null) {
            viewabilityListener.onVolumeChanged(isBuffering);
        }
    }

    /**
     * Marks the ad skippable and stores the error, so the close report carries errorReason in
     * place of the skip and auto-close flags.
     */
    @Override
    public void onPlaybackError(Throwable e) {
        skippable = true;
        closeError = e;
        closeAd(false);
    }

    /**
     * Positions are in ms: 3500 gives 3 s and fires the 3 s tracker, and the 10 s tracker fires
     * from 10000 on; each fires at most once. The raw position and volume also drive the
     * viewability quartiles.
     */
    @Override
    public void onProgress(long total, long playbackPosition, float volume) {
        this.playbackPosition = playbackPosition;
        int seconds = (int) (playbackPosition / 1000);
        if (seconds >= 3) {
            trackThreeSeconds();
        }
        if (seconds >= 10) {
            trackTenSeconds();
        }

        if (viewabilityListener != null) {
            viewabilityListener.onProgress(total, playbackPosition, volume);
        }
    }

    /**
     * Zero sizes are ignored; 1920x1080 gives an aspect ratio of about 1.78.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (width > 0 && height > 0 && videoView != null) {
            videoView.setAspectRatio(1 * ((float) width / height));
        }
    }
}
