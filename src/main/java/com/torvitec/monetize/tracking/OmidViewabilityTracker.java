/*
 * Reports an ad view's viewability and video playback to an OMID ad session. onStart() opens the
 * session only for trackers of type "omType" and only when OmidHelper creates one; video ads
 * (adType 1) also get media events. The later playback callbacks forward to mediaEvents and do
 * nothing while it is null, so banners and untracked ads ignore them. release() finishes the
 * session and drops its references, after which those callbacks do nothing.
 */
package com.torvitec.monetize.tracking;

import android.text.TextUtils;
import android.view.View;

import com.iab.omid.library.mxplayerin.adsession.AdEvents;
import com.iab.omid.library.mxplayerin.adsession.AdSession;
import com.iab.omid.library.mxplayerin.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.mxplayerin.adsession.media.InteractionType;
import com.iab.omid.library.mxplayerin.adsession.media.MediaEvents;
import com.iab.omid.library.mxplayerin.adsession.media.Position;
import com.iab.omid.library.mxplayerin.adsession.media.VastProperties;
import com.torvitec.monetize.mxads.response.ad.ViewabilityTracker;
import com.torvitec.monetize.mxads.util.OmidHelper;
import com.torvitec.monetize.v2.placement.AdContainer;
import com.torvitec.monetize.v2.placement.FriendlyObstruction;

import java.util.List;

/**
 * An OMID based viewability tracker for an ad view
 */
public class OmidViewabilityTracker implements AdViewabilityListener {

    private final boolean startMuted;
    private AdSession adSession;
    private AdEvents adEvents;
    private MediaEvents mediaEvents;
    /**
     * Playback milestones already reported: 0 for none, 1 after start, then one more per quartile
     * up to 4.
     */
    int quartileStage = 0;
    private View adView;
    private ViewabilityTracker viewabilityTracker;
    private int adType;//0 for banner 1 for video

    public OmidViewabilityTracker(View adView, ViewabilityTracker viewabilityTracker,
                                  int adType, boolean muted) {
        this.adView = adView;
        this.viewabilityTracker = viewabilityTracker;
        this.adType = adType;
        this.startMuted = muted;
    }

    @Override
    public void onStart(boolean isSkippable, int skipTime, AdContainer container) {
        if (!"omType".equalsIgnoreCase(viewabilityTracker.getType())) {
            return;
        }

        adSession = OmidHelper.createAdSession(adView.getContext(), viewabilityTracker, adType == 1);

        if (adSession == null) {
            return;
        }

        // Any failure while setting up the session is swallowed, so viewability problems don't
        // stop the ad. The view is registered and the session started before the loaded and
        // impression events are sent.
        try {
            adEvents = AdEvents.createAdEvents(adSession);
            if (adType == 1) {
                mediaEvents = MediaEvents.createMediaEvents(adSession);
            }

            adSession.registerAdView(adView);
            trackObstructions(container, adSession);
            adSession.start();

            // Skippable media also report the skip offset; both variants are marked autoplay and
            // standalone.
            VastProperties vastProperties = isSkippable ?
                    VastProperties.createVastPropertiesForSkippableMedia(skipTime, true, Position.STANDALONE)
                    : VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);

            adEvents.loaded(vastProperties);
            adEvents.impressionOccurred();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick() {
        if (mediaEvents != null) {
            mediaEvents.adUserInteraction(InteractionType.CLICK);
        }
    }

    @Override
    public void onPause() {
        if (mediaEvents != null) {
            mediaEvents.pause();
        }
    }

    @Override
    public void release() {
        if (adSession != null) {
            adSession.finish();
            adSession = null;
        }

        mediaEvents = null;
        adEvents = null;
        adView = null;
    }

    @Override
    public void onResume() {
        if (mediaEvents != null) {
            mediaEvents.resume();
        }
    }

    @Override
    public void onComplete() {
        if (mediaEvents != null) {
            mediaEvents.complete();
        }
    }

    /**
     * Views listed by the container are registered as friendly obstructions so OMID doesn't count
     * them as hiding the ad; null entries and entries without a view are skipped.
     */
    private void trackObstructions(AdContainer container, AdSession adSession) {
        if (adSession == null) {
            return;
        }

        if (container == null) {
            return;
        }

        List<FriendlyObstruction> obstructions = container.getAds();
        if (obstructions == null || obstructions.isEmpty()) {
            return;
        }

        for (FriendlyObstruction ob : obstructions) {
            if (ob == null || ob.getView() == null) {
                continue;
            }
            adSession.addFriendlyObstruction(ob.getView(), toObstructionPurpose(ob.getPurpose()),
                    ob.getDetailedReason());
        }
    }

    /**
     * Names match case-insensitively, so "close_ad" maps to CLOSE_AD; empty or unknown purposes
     * become OTHER.
     */
    private FriendlyObstructionPurpose toObstructionPurpose(String p) {
        if (TextUtils.isEmpty(p)) {
            return FriendlyObstructionPurpose.OTHER;
        }
        if (p.equalsIgnoreCase(FriendlyObstructionPurpose.CLOSE_AD.name())) {
            return FriendlyObstructionPurpose.CLOSE_AD;
        }
        if (p.equalsIgnoreCase(FriendlyObstructionPurpose.NOT_VISIBLE.name())) {
            return FriendlyObstructionPurpose.NOT_VISIBLE;
        }
        if (p.equalsIgnoreCase(FriendlyObstructionPurpose.VIDEO_CONTROLS.name())) {
            return FriendlyObstructionPurpose.VIDEO_CONTROLS;
        }
        return FriendlyObstructionPurpose.OTHER;
    }

    /**
     * OMID takes volume from 0 to 1, so a muted flag becomes 0 and anything else 1.
     */
    @Override
    public void onVolumeChanged(boolean isMuted) {
        if (mediaEvents != null) {
            if (isMuted) {
                mediaEvents.volumeChange(0);
            } else {
                mediaEvents.volumeChange(1);
            }
        }
    }

    @Override
    public void onSkipped() {
        if (mediaEvents != null) {
            mediaEvents.skipped();
        }
    }

    /**
     * @param totalTime duration of the media
     * @param time      current playback position
     * @param volume    player volume, or -1 to derive it from the initial mute state
     */
    @Override
    public void onProgress(long totalTime, long time, float volume) {
        if (mediaEvents == null || totalTime <= 0) {
            return;
        }

        // For example, 30000 of 120000 ms gives 25. Nothing is reported until the duration is
        // known, so totalTime is positive here.
        int progressPercent = (int) (((double) time / (double) totalTime) * 100);

        // Cases have no break, so one call can report several milestones: at stage 0 with 60000 of
        // 120000 ms (50%), start, first quartile and midpoint all fire and the stage ends at 3. At
        // stage 4 no case matches, so nothing more is sent.
        switch (quartileStage) {
            case 0:
                if (time >= 0) {
                    if (volume == -1) {
                        volume = startMuted ? 0 : 1;
                    }

                    mediaEvents.start(totalTime, volume);
                    quartileStage += 1;
                }

            case 1:
                if (progressPercent >= 25) {
                    mediaEvents.firstQuartile();
                    quartileStage += 1;
                }
            case 2:
                if (progressPercent >= 50) {
                    mediaEvents.midpoint();
                    quartileStage += 1;
                }
            case 3:
                if (progressPercent >= 75) {
                    mediaEvents.thirdQuartile();
                    quartileStage += 1;
                }
        }
    }

}
