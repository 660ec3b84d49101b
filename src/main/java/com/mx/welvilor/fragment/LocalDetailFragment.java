/*
 * Shows one local video on a detail page, playing it through a VideoPlayer built from the item's
 * file path and pausing or resuming it as the page's visibility changes. onCreate reads the item,
 * its position and a source type from the fragment arguments. onViewCreated finds the views,
 * onActivityCreated builds and starts the player, and onDestroyView releases it. Visibility
 * changes from setUserVisibleHint, onResume and single taps all go through notifyVisibility, which
 * plays or pauses the player. Player callbacks update the progress label, the loading overlay and
 * the aspect ratio, and pauses, errors and the end of playback report the watched time to
 * analytics, with trackStartTime as the shared session state.
 */
package com.mx.welvilor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.util.Util;
import com.mx.welvilor.App;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.GlideApp;
import com.mx.welvilor.action.ActionSheetFragment;
import com.mx.welvilor.action.GifEditorActionProvider;
import com.mx.welvilor.action.VideoActionListener;
import com.mx.welvilor.command.BaseExoFragment;
import com.mx.welvilor.listener.GestureTouchListener;
import com.mx.welvilor.listener.ThrottledClickListener;
import com.mx.welvilor.module.LocalDownloadEvent;
import com.mx.welvilor.module.LocalItem;
import com.mx.welvilor.module.LocalStatusItem;
import com.mx.welvilor.module.PlayInfo;
import com.mx.welvilor.player.BasePlayer;
import com.mx.welvilor.player.PlayerListeners;
import com.mx.welvilor.player.PlayerManager;
import com.mx.welvilor.player.VideoPlayer;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.FragmentUtils;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ParcelUtils;
import com.mx.welvilor.view.AspectRatioTextureView;
import com.mx.welvilor.view.ReloadLayout;
import com.next.innovation.takatak.lite.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Formatter;
import java.util.Locale;

/**
 * Acts as its own player listener, output and priority provider, so the player built in initPlayer
 * calls back into this instance.
 */
public class LocalDetailFragment extends BaseExoFragment
        implements View.OnClickListener, BasePlayer.Listener, ReloadLayout.ReloadCallback, BasePlayer.Output, VideoPlayer.PriorityProvider {
    public static final String TAG = LocalDetailFragment.class.getSimpleName();

    private Context context;
    private VideoPlayer player;

    private AspectRatioTextureView playerView;
    private ImageView largePlayIcon;
    private ReloadLayout reloadLayout;

    private ImageView shareButton;
    private com.bumptech.glide.request.target.Target<?> imageRequest;

    /**
     * Read from the fragment arguments in onCreate; position and fromType fall back to -1 when
     * their keys are absent.
     */
    private LocalItem item;
    private int position;
    private int fromType;

    private TextView durationText;
    /**
     * Scratch buffer and formatter reused by updateDurationText for every time string; both are
     * created once in onViewCreated.
     */
    private StringBuilder timeBuilder;
    private Formatter formatter;

    /**
     * The keys stored here (data, position, from_type) must match the ones onCreate reads back.
     */
    public static LocalDetailFragment newInstance(LocalItem data, int position, int fromType) {
        LocalDetailFragment fragment = new LocalDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        args.putInt("position", position);
        args.putInt("from_type", fromType);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideReloadLayout() {
        if (reloadLayout != null) {
            reloadLayout.setVisibility(View.GONE);
        }
    }

    private void hideLargePlayIcon() {
        if (largePlayIcon != null) {
            largePlayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new player for the item's file as a single-entry play list, after showing the
     * loading overlay and keeping the screen on. Returns without effect when item is null, which
     * happens when the fragment had no arguments.
     */
    private void initPlayer() {
        if (item == null) {
            return;
        }

        if (player == null) {
            Logger.debug(TAG, this + " player manager create");
        }

        Logger.debug(TAG, this + " player init");

        setKeepScreenOn(true);
        setReloadState(false);

        PlayerManager.PlayerBuilder builder = new PlayerManager.PlayerBuilder();

        // The file path is parsed as a Uri and turned back into a string, so the play info holds
        // the Uri's string form of the path.
        builder.setPlayInfos(Collections.singletonList(new PlayInfo(Uri.parse(item.getFilePath()).toString())));

        // The parent fragment is preferred as the builder's owner. The activity from getActivity() is used
        // only when there is no parent.
        Fragment parent = getParentFragment();
        if (parent != null) {
            builder.setFragment(parent);
        } else {
            builder.setActivity(getActivity());
        }
        builder.setAutoStart(true);
        builder.setListener(this);
        builder.setContext(App.getApp());
        player = builder.build();

        player.setPaused(true);

        player.setProgressTracking(true);
        player.setPrepared(false);

        player.addListener(this);
        player.setPriorityProvider(this);
        player.setVideoView(playerView);

        player.play();
    }

    /**
     * Gates only the start of an analytics session: the page must be marked visible and be
     * attached to an activity.
     */
    private boolean isReadyToPlay() {
        return getUserVisibleHint() && isAdded() && getActivity() != null;
    }

    /**
     * True only when attached, marked visible and resumed; most play decisions go through this,
     * and it logs all three flags.
     */
    private boolean isVisibleResumed() {
        boolean visible = isAdded() && getUserVisibleHint() && isResumed();
        Logger.debug(TAG, this + "\tisFragmentVisibleResumed=" + isAdded() + ", " + getUserVisibleHint() + ", " + isResumed());
        return visible;
    }

    /**
     * Compares the extension of the last path segment case-insensitively. Example: a segment
     * clip.MP4 gives .MP4, which matches; a segment with no dot, or with its only dot at index 0
     * such as .mp4, gives an empty extension and returns false.
     */
    private boolean isMp4() {
        if (item == null || TextUtils.isEmpty(item.getFilePath())) {
            return false;
        }
        Uri uri = Uri.parse(item.getFilePath());
        String path = uri.getLastPathSegment();
        String extension = "";
        int index;
        if (path != null && (index = path.lastIndexOf(".")) > 0) {
            extension = path.substring(index);
        }
        return ".mp4".equalsIgnoreCase(extension);
    }

    /**
     * Clears the Glide load bound to this fragment and forgets it, so a second call does nothing.
     */
    private void cancelImageRequest() {
        if (imageRequest != null) {
            GlideApp.with(this).clear(imageRequest);
            imageRequest = null;
        }
    }

    /**
     * Releases and drops the player so initPlayer can build a new one, and lets the screen sleep
     * again. Does nothing when no player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            Logger.debug(TAG, this + " player release");
            hideLargePlayIcon();
            setKeepScreenOn(false);
            player.release();
            player = null;
        }
    }

    /**
     * Only rewinds while getActivity()'s lifecycle state is RESUMED and a player exists. It then shows 0
     * against the duration, so the page starts from the beginning when it comes back.
     */
    private void resetPosition() {
        if (getActivity() == null || getActivity().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED || player == null) {
            return;
        }
        player.seekTo(0);
        updateDurationText(0, player.getDuration());
        Logger.debug(TAG, toString() + "\treset position");
    }

    /**
     * Closes the current viewing session. trackStartTime is read and zeroed first, so a second
     * call, such as onPaused followed by setUserVisibleHint(false), finds 0 and reports nothing.
     * Sessions with no start, a non-positive length or a length above Integer.MAX_VALUE
     * milliseconds are dropped, and only LocalStatusItem items are logged.
     */
    private void reportPlaybackEnd() {
        long startTime = trackStartTime;
        trackStartTime = 0;
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (item == null || startTime <= 0 || elapsed <= 0 || elapsed > Integer.MAX_VALUE) {
            return;
        }
        Logger.debug(TAG, this + " track end, duration=" + elapsed);
        if (item instanceof LocalStatusItem) {
            long videoDuration = 0;
            // A video duration is reported only for mp4 files while a player exists, taking the
            // larger of the stored duration and the player's; otherwise 0 is sent.
            if (isMp4() && player != null) {
                videoDuration = Math.max(((LocalStatusItem) item).duration, player.getDuration());
            }
            String fileName = ((LocalStatusItem) item).fileName;
            // Strips the last extension from the file name: a.b.mp4 gives a.b, a name with no dot
            // is kept whole, and an empty or null name gives an empty string.
            String videoName = TextUtils.isEmpty(fileName) ? "" : fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
            WelvilorAnalyticsLogger.INSTANCE.logLocalDetailItemViewed("Video", fromType, videoName, elapsed, videoDuration);
        }
    }

    /**
     * Start of the current viewing session in elapsedRealtime milliseconds; 0 means no session is
     * open. trackPlaybackStart sets it and reportPlaybackEnd clears it.
     */
    private long trackStartTime;

    /**
     * Each call while isReadyToPlay holds overwrites any earlier start time.
     */
    private void trackPlaybackStart() {
        if (isReadyToPlay()) {
            Logger.debug(TAG, this + " track start");
            trackStartTime = SystemClock.elapsedRealtime();
        }
    }

    private void setKeepScreenOn(boolean on) {
        if (playerView != null) {
            playerView.setKeepScreenOn(on);
        }
    }

    /**
     * true shows the error state and false shows the loading state; either way the overlay becomes
     * visible, and only hideReloadLayout hides it again.
     */
    private void setReloadState(boolean reloadable) {
        if (reloadLayout != null) {
            if (reloadable) {
                reloadLayout.showErrorState(true);
            } else {
                reloadLayout.showLoading();
            }
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls super.setUserVisibleHint directly rather than this.setUserVisibleHint. That skips the
     * visibility check in setUserVisibleHint, so playback is forced on even while
     * isVisibleResumed() would be false.
     */
    public void forcePlayWhenSelected() {
        if (player == null) {
            return;
        }
        Logger.debug(TAG, this.toString() + " forcePlayBackWhenSelected");

        super.setUserVisibleHint(true);

        notifyVisibility(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, this + " onCreate");
        // Without arguments item stays null, so initPlayer builds nothing.
        Bundle args = getArguments();
        if (args != null) {
            item = args.getParcelable("data");
            position = args.getInt("position", -1);
            fromType = args.getInt("from_type", -1);
        }
    }

    @Override
    public void onRenderedFirstFrame(BasePlayer player) {
        Logger.debug(TAG, this + "\tonRenderedFirstFrame");
        hideReloadLayout();
        hideLargePlayIcon();
        // If the page is no longer visible and resumed once the first frame arrives, the pending
        // seek is dropped instead of resuming.
        if (isVisibleResumed()) {
            notifyVisibility(true);
        } else {
            this.player.cancelPendingSeek();
        }
    }

    /**
     * Ranks this page's player 1 while the page is marked visible and 0 otherwise; the player
     * reads this through the provider set in initPlayer.
     */
    @Override
    public int getPriority() {
        return getUserVisibleHint() ? 1 : 0;
    }

    /**
     * Retry from the reload overlay. releasePlayer runs first so the old player is released before
     * initPlayer overwrites the field. The new player then plays only if the page is still visible
     * and resumed.
     */
    @Override
    public void onReload() {
        setReloadState(false);
        releasePlayer();
        initPlayer();
        notifyVisibility(isVisibleResumed());
    }

    /**
     * When the page becomes visible with an existing player, the player plays only if the page is
     * also resumed. With no player yet, one is built and played at once. When the page becomes
     * hidden, the analytics session is closed and the video rewinds.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, this + " setUserVisibleHint:" + isVisibleToUser);
        if (isVisibleToUser) {
            if (player != null) {
                notifyVisibility(isVisibleResumed());
            } else {
                initPlayer();
                notifyVisibility(true);
            }
        } else {
            reportPlaybackEnd();
            resetPosition();
        }
    }

    /**
     * Central play and pause switch. Hiding closes the viewing session before pausing. Showing
     * plays only when paused, and hiding pauses only when playing, so repeated calls with the same
     * value send no extra commands. The screen stays on exactly while shown, and nothing happens
     * without a player.
     */
    public void notifyVisibility(boolean show) {
        if (player != null) {
            if (!show) {
                reportPlaybackEnd();
            }
            setKeepScreenOn(show);
            if (show) {
                if (player.isPaused()) {
                    player.play();
                }
            } else {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }
    }

    /**
     * Without a file path, a short toast is shown instead of the share sheet.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_share) {
            if (item != null && !TextUtils.isEmpty(item.getFilePath())) {
                shareVideo(item.getFilePath());
            } else {
                Toast.makeText(BaseApp.getAppContext(), "video error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The player is released with the view because it renders into playerView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, this + " onDestroyView");
        releasePlayer();
        cancelImageRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, this + " onPause");
    }

    /**
     * On return to the foreground, only the page that is currently visible resumes playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, this + " onResume");
        if (isVisibleResumed()) {
            notifyVisibility(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, this + " onActivityCreated");
        // Source type 7 hides the share button; every other value shows it.
        if (fromType == 7) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
        // Runs after onViewCreated, so playerView and the overlays that initPlayer uses already
        // exist.
        initPlayer();

        // Plays regardless of visibility; onPlayed then pauses again if the page is not visible
        // and resumed.
        notifyVisibility(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    private void shareVideo(String pathFile) {
        // Opens an action sheet for the file as a child fragment under the tag actionDialog.
        ActionSheetFragment sheet = ActionSheetFragment.newInstance(new GifEditorActionProvider(), new VideoActionListener(pathFile, 2), getFromStack());
        FragmentUtils.showFragment(getChildFragmentManager(), sheet, "actionDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, this + " onCreateView");
        return inflater.inflate(R.layout.fragment_local_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerView = view.findViewById(R.id.detail_player);
        playerView.requestFocus();
        playerView.setResizeMode(1);
        playerView.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onSingleTap() {
                // A tap toggles playback: while playing it pauses and shows the large play icon,
                // otherwise it plays and hides the icon.
                if (player != null) {
                    boolean show = !player.isPlaying();
                    notifyVisibility(show);
                    largePlayIcon.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            }
        });

        largePlayIcon = view.findViewById(R.id.iv_large_play);

        //share
        shareButton = view.findViewById(R.id.detail_share);
        shareButton.setOnClickListener(new ThrottledClickListener(this));

        reloadLayout = view.findViewById(R.id.reload_layout);
        durationText = view.findViewById(R.id.tv_progress_duration);
        reloadLayout.setReloadCallback(this);

        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    /**
     * Opens a viewing session only when the player is actually playing on a visible, resumed page;
     * otherwise the player is paused, which also closes any open session.
     */
    @Override
    public void onPlayed(BasePlayer player, long durationMs, long positionMs) {
        Logger.debug(TAG, this.toString() + "\tonPlaying");
        if (isVisibleResumed()) {
            if (this.player.isPlaying()) {
                trackPlaybackStart();
            }
            hideLargePlayIcon();
        } else {
            notifyVisibility(false);
        }
    }

    /**
     * Errors, pauses and the end of playback all close the viewing session; reportPlaybackEnd
     * ignores these calls when no session is open.
     */
    @Override
    public void onError(BasePlayer player, Throwable error) {
        reportPlaybackEnd();
    }

    @Override
    public void onPaused(BasePlayer player) {
        reportPlaybackEnd();
    }

    @Override
    public void onBufferingChanged(BasePlayer player, boolean isBuffering) {
        // Buffering shows the loading overlay, and the overlay is hidden once buffering stops.
        if (isBuffering) {
            setReloadState(false);
        } else {
            hideReloadLayout();
        }
    }

    @Override
    public void onEnded(BasePlayer player) {
        reportPlaybackEnd();
    }

    @Override
    public void onProgressUpdated(BasePlayer player, long duration, long position, long bufferedPosition) {
        updateDurationText(position, duration);
    }

    /**
     * Clears the shared App.buffer, writes position/duration into it and shows it. Example: a
     * position of 65000 ms and a duration of 180000 ms give 1:05/3:00 through ExoPlayer's time
     * formatter. A negative position or a non-positive duration leaves the label unchanged.
     */
    private void updateDurationText(long position, long duration) {
        if (position >= 0 && duration > 0) {
            App.buffer.setLength(0);
            App.buffer.append(Util.getStringForTime(timeBuilder, formatter, position));
            App.buffer.append("/");
            App.buffer.append(Util.getStringForTime(timeBuilder, formatter, duration));
            durationText.setText(App.buffer);
        }
    }

    @Override
    public void onVideoSizeChanged(BasePlayer player, int width, int height, int rotation, float pixelWidthHeightRatio) {
        Logger.debug(TAG, this + " onVideoSizeChanged!w=" + width + ", h=" + height + ", degree=" + rotation + ", ratio=" + pixelWidthHeightRatio);
        // The aspect ratio is width over height, so 1080 by 1920 gives 0.5625; zero sizes are
        // ignored, and rotation and pixel ratio are only logged.
        if (width > 0 && height > 0) {
            playerView.setAspectRatio(1.0f * width / height);
        }
    }

    @Override
    public void onOutputReady(BasePlayer player) {

    }

    /**
     * These callbacks forward to PlayerListeners helpers, passing this fragment as the first
     * argument.
     */
    @Override
    public void onDecoderInputFormatChanged(BasePlayer player, int trackType, int inputFormatIndex, int bitrate) {
        PlayerListeners.dispatchDecoderInputFormatChanged(this, player, trackType, inputFormatIndex, bitrate);
    }

    @Override
    public void onTracksChanged(BasePlayer player, com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
            com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        PlayerListeners.dispatchTracksChanged(this, player, trackGroups, trackSelections);
    }

    @Override
    public void onPlaybackComplete() {
        PlayerListeners.dispatchPlaybackComplete(this);
    }

    @Override
    public void onPlayingAdChanged(BasePlayer player, boolean isPlayingAd) {
        PlayerListeners.dispatchBufferingChanged(this, player, isPlayingAd);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // For request code 1, shows a saved toast, then posts a LocalDownloadEvent with the item
        // returned by ParcelUtils.copy, flagged as downloaded, together with this page's position.
        if (requestCode == 1) {
            if (data != null) {
                data.getStringExtra("folderPath");
            }
            Toast.makeText(context.getApplicationContext(),
                    getString(R.string.video_saved_to_my_downloads), Toast.LENGTH_SHORT).show();

            LocalStatusItem localItem = (LocalStatusItem) ParcelUtils.copy(item);
            localItem.isDownloaded = true;
            EventBus.getDefault().post(new LocalDownloadEvent(localItem, position));

        }
    }

}
