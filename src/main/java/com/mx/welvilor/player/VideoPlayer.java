/*
 * Drives a player built through PlayerFactory from the BasePlayer lifecycle, and listens to that
 * player's analytics callbacks itself. shouldRestart builds a player from the first PlayInfo in
 * playList, wires listeners, views, subtitles and stored settings onto it, and seeks back to the
 * position BasePlayer reports. releaseInternal removes the listeners, releases the player and
 * clears the per-player state. State and discontinuity callbacks go to the inner helpers:
 * LoadingListener sets buffering, BufferingTracker sets volume and restores pendingSeek, and
 * PlaybackTimer adds up playing time. Source errors may schedule a delayed restart through
 * RetryPolicy, and a Handler runnable polls progress every 100 ms while playing.
 */
package com.mx.welvilor.player;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.ext.dav1d.Dav1dLibrary;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.mx.welvilor.analytics.AnalyticsEvent;
import com.mx.welvilor.module.PlayInfo;
import app.log.AppLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class VideoPlayer extends BasePlayer implements AnalyticsListener {
    /**
     * Application context taken in the constructor, so the Context passed in is not held; it is
     * handed to the factory each time a player is built.
     */
    private Context appContext;
    private PlayerFactory playerFactory;

    /**
     * Null until shouldRestart builds a player and again after releaseInternal; most methods
     * return early or report a default while it is null.
     */
    private PlayerWrapper player;
    /**
     * Written only by setPrepared and read only by hasVideoTrack.
     */
    private boolean prepared;
    /**
     * seekParameters, analyticsCollector and trackSelectorParams are applied to each newly built
     * player in shouldRestart, each only when non-null.
     */
    private SeekParameters seekParameters;
    private AnalyticsListener analyticsCollector;
    private DefaultTrackSelector.Parameters trackSelectorParams;
    /**
     * When set, getBufferedPercentage returns its value instead of the base result, as long as a
     * player exists.
     */
    private PriorityProvider priorityProvider;
    /**
     * Created together with bufferingTracker in shouldRestart and nulled by releaseInternal;
     * onPlayerStateChanged treats null as no live player.
     */
    private LoadingListener loadingStateListener;
    private PlaybackTimer playbackTimer = new PlaybackTimer();
    /**
     * Replaced with a new instance for each player, so its once-per-player flags start clear every
     * time.
     */
    private BufferingTracker bufferingTracker;
    private PlayInfoLoader playInfoLoader = new PlayInfoLoader();
    /**
     * Both views outlive any single player: shouldRestart attaches them to each new player, and
     * release clears them.
     */
    private TextOutput subtitleView;
    private View videoView;
    /**
     * shouldRestart reads only index 0, so the list must hold at least one entry before a player
     * is built.
     */
    private List<PlayInfo> playList;
    private ErrorFallback errorFallback = new ErrorFallback();
    private RetryPolicy retryPolicy = new RetryPolicy();
    /**
     * Set in shouldRestart and passed to PlayerWrapper.prepare as forceDecoder.
     */
    private int decoderType;
    /**
     * Set by setPaused; isSeekable returns it.
     */
    private boolean paused;
    /**
     * Written only by setVolume and returned by isMuted; LoadingListener goes through setBuffering
     * instead and does not touch this field.
     */
    private boolean buffering;
    /**
     * Only ErrorFallback.resetLoading writes this flag, setting it to false.
     */
    private boolean loading;
    private PlayInfo currentPlayInfo;
    /**
     * Gates both startProgressTracking and stopProgressTracking; while false, neither posts nor
     * removes anything.
     */
    private boolean progressTracking = false;
    /**
     * Volume used instead of 1.0 whenever isPlayingAd() holds on the player and looping is off; when
     * looping, the volume stays at the 0 set by applyMute or shouldRestart.
     */
    private float duckedVolume = 0.5f;
    /**
     * Added to each new player after this object and removed alongside it in removeListeners.
     */
    private AnalyticsListener extraListener;
    /**
     * Last TrackGroupArray seen; onTracksChanged compares by reference so track selection runs
     * once per new array.
     */
    private TrackGroupArray trackGroups;
    /**
     * Position to apply again once the new player settles. It is set by shouldRestart and
     * onSeekTo, and cleared by restorePosition, by a first ready state while isPlayingAd() is false, and by
     * releaseInternal.
     */
    private long pendingSeek;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object.
     */
    private Handler progressHandler = new Handler();
    /**
     * Speed applied by applySpeed when isPlayingAd() is false; it starts at 1.
     */
    private float playbackSpeed = 1f;
    /**
     * Repeats every 100 ms as long as isPlaying() holds, so the chain ends on its own when
     * playback stops; startProgressTracking restarts it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // releaseInternal nulls player, so a run still queued after release returns without
            // polling.
            if (player == null) return;
            updateProgress();
            if (isPlaying()) progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Only stores the application context and factory; no player exists until shouldRestart runs.
     */
    public VideoPlayer(Context context, PlayerFactory playerFactory) {
        appContext = context.getApplicationContext();
        this.playerFactory = playerFactory;

        // The result is ignored, so construction goes on whether or not the library reports itself
        // available.
        Dav1dLibrary.isAvailable();
    }

    public static class VideoSize {
        public VideoSize(int width, int height,
                         int unappliedRotationDegrees,
                         float pixelWidthHeightRatio) {
        }
    }

    /**
     * Called by shouldRestart each time it builds a player, with the application context, the
     * current getOutput() and the first PlayInfo in playList.
     */
    public interface PlayerFactory {
        PlayerWrapper createPlayer(Context context, BasePlayer.Output output, PlayInfo playInfo);
    }

    public interface PriorityProvider {
        int getPriority();
    }

    /**
     * shouldRestart calls setPlayWhenReady before prepare; most callers here use getExoPlayer()
     * without a null check, so it is expected to be non-null while the wrapper is held.
     */
    public interface PlayerWrapper {
        void release();
        void setPlayInfo(PlayInfo info);
        void prepare(PlayInfo info, int forceDecoder);
        void setPlayWhenReady(boolean playWhenReady);
        void setPlaybackOptions(BasePlayer.Output options);
        void seekTo(long position);

        DefaultTrackSelector getTrackSelector();
        SimpleExoPlayer getExoPlayer();
    }

    public interface PlayerEventListener extends AnalyticsListener {
        void attachPlayer(PlayerWrapper exoPlayer);

        void onPlayerReleased(PlayerWrapper exoPlayer);
    }

    /**
     * Maps player states to setBuffering: buffering turns it on, ready or ended turn it off, and
     * any other state leaves it as it was; playWhenReady is not consulted.
     */
    private class LoadingListener {
        private void updateLoading(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_BUFFERING) {
                VideoPlayer.this.setBuffering(true);

            } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                VideoPlayer.this.setBuffering(false);
            }
        }
    }

    /**
     * Reads and clears pendingSeek before seeking, so a saved position is applied once at most; 0
     * or a negative value means no seek. For example, pendingSeek 42000 seeks to 42000 and leaves
     * the field at 0. Needs a non-null player.
     */
    private void restorePosition() {
        final long position = pendingSeek;
        pendingSeek = 0;

        if (position > 0) {
            player.getExoPlayer().seekTo(position);
        }
    }

    /**
     * wasBuffering records that the first ready state came while isPlayingAd() held; reachedReady
     * ends the one-time restore logic for this player. The volume steps at the top of each method
     * still run on every event after that.
     */
    private class BufferingTracker {
        private boolean wasBuffering;
        private boolean reachedReady;

        /**
         * On every ready state with looping off, the volume becomes duckedVolume while
         * isPlayingAd() holds and 1.0 otherwise; when looping, the volume is left at the 0 set
         * elsewhere.
         */
        private void onReadyState(boolean playWhenReady, int readyState) {
            if (readyState == Player.STATE_READY) {
                if (player.getExoPlayer().isPlayingAd()) {
                    if (!isLooping()) {
                        player.getExoPlayer().setVolume(duckedVolume);
                    }

                } else {
                    if (!isLooping()) {
                        player.getExoPlayer().setVolume(1.f);
                    }
                }
            }

            // Once the player has settled, only the volume step above runs for later states.
            if (reachedReady) return;

            // If state 3 is reached while isPlayingAd() holds, the restore waits for the later
            // discontinuity. Otherwise the player is already at the wanted position, so
            // pendingSeek is simply dropped.
            if (readyState == Player.STATE_READY) {
                if (player.getExoPlayer().isPlayingAd()) {
                    wasBuffering = true;

                } else {
                    pendingSeek = 0;
                    reachedReady = true;
                }
            }
        }

        /**
         * Volume is reset only on reason 3 with looping off, choosing duckedVolume or 1.0 the same
         * way onReadyState does.
         */
        private void onDiscontinuity(int reason) {
            if (reason == 3 && !isLooping()) {
                if (player.getExoPlayer().isPlayingAd()) {
                    player.getExoPlayer().setVolume(duckedVolume);
                } else {
                    player.getExoPlayer().setVolume(1.f);
                }
            }

            if (reachedReady) return;

            // The saved position is restored only for the sequence "ready while isPlayingAd() held, then
            // reason 3 with isPlayingAd() false", and only once per player.
            if (wasBuffering && reason == 3 && !player.getExoPlayer().isPlayingAd()) {
                // Both flags are set before restorePosition, so a later reason-3 discontinuity
                // finds reachedReady true and returns above.
                reachedReady = true;
                wasBuffering = false;
                restorePosition();
            }
        }
    }

    /**
     * handleError returns false for every input, so onPlayerError always goes on to RetryPolicy;
     * resetLoading is called from play.
     */
    private class ErrorFallback {
        public void resetLoading() {
            loading = false;
        }
        public boolean handleError(AnalyticsListener.EventTime event, ExoPlaybackException error) {
            return false;
        }
    }

    /**
     * Allows at most two retries between resets: play calls reset, so each new play gets a fresh
     * budget.
     */
    private class RetryPolicy {
        private Handler retryHandler = new Handler();
        /**
         * Delay before the restart, in milliseconds; at 1000, a retry runs one second after the
         * error.
         */
        private long retryDelayMs = 1000;
        private int retryCount;

        // Retries by restarting playback.
        private Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                // The count rises before the restart. Trace: first error, count 0 is below 2, so a
                // retry is posted and runs with count 1; second error posts again and runs with
                // count 2; third error sees 2 and returns false, so handleError runs.
                retryCount++;
                shouldRestart();
            }
        };

        public void reset() {
            retryCount = 0;
            cancelRetry();
        }

        /**
         * Retries only TYPE_SOURCE errors whose cause is an HttpDataSourceException other than
         * InvalidResponseCodeException or InvalidContentTypeException. Those two extend
         * HttpDataSourceException in ExoPlayer, so they must be rejected before the broader check.
         */
        public boolean shouldRetry(AnalyticsListener.EventTime event, ExoPlaybackException error) {
            if (retryCount >= 2) return false;

            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                if (error.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException) return false;
                if (error.getSourceException() instanceof HttpDataSource.InvalidContentTypeException) return false;
                if (error.getSourceException() instanceof HttpDataSource.HttpDataSourceException) {
                    // Removing any queued retry first keeps at most one restart pending.
                    cancelRetry();
                    retryHandler.postDelayed(retryRunnable, retryDelayMs);
                    return true;
                }
            }
            return false;
        }

        public void cancelRetry() {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * elapsedMs adds up closed intervals; startedAt holds the start of the open interval and is 0
     * when none is open; timing marks that the state allows counting.
     */
    private class PlaybackTimer {
        private long elapsedMs;
        private long startedAt;
        private boolean timing;

        /**
         * Closes the open interval into elapsedMs. For example, startedAt 10000 with
         * elapsedRealtime 13500 adds 3500 and sets startedAt to 0; a second call then adds
         * nothing.
         */
        private void accumulateElapsed() {
            if (startedAt == 0) return;
            elapsedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = 0;
        }

        /**
         * Closes any open interval and clears timing; elapsedMs keeps its total.
         */
        public void reset() {
            timing = false;
            accumulateElapsed();
        }

        /**
         * Every state change first closes the open interval, so no time is counted twice. A new
         * interval opens only for playWhenReady in state 3 with isPlayingAd() false.
         */
        public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
            timing = false;
            accumulateElapsed();

            // With playWhenReady false, or in any state other than ready, the interval stays
            // closed and timing stays false.
            if (!playWhenReady) return;
            if (playbackState == Player.STATE_ENDED) return;
            if (playbackState != Player.STATE_READY) return;

            // timing records that the state allowed timing even while isPlayingAd() holds, so
            // onDiscontinuity can open the interval once isPlayingAd() turns false.
            timing = true;
            if (!player.getExoPlayer().isPlayingAd()) {
                startedAt = SystemClock.elapsedRealtime();
            }
        }

        /**
         * A reason-3 discontinuity splits the interval. Time while isPlayingAd() holds is left out, and time
         * after it resumes is counted when timing is still set.
         */
        private void onDiscontinuity(int reason) {
            if (reason == 3) {
                accumulateElapsed();

                // Opens a new interval only when isPlayingAd() is now false and the last state
                // change allowed timing.
                if (!player.getExoPlayer().isPlayingAd() &&  timing) {
                    startedAt = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    /**
     * cancelLoad and stopLoading both cancel loadTask, if any, and drop the reference so a second
     * call does nothing.
     */
    private class PlayInfoLoader {
        private AsyncTask<Void, Void, List<PlayInfo>> loadTask;

        public void cancelLoad() {
            if (loadTask != null) {
                // Passing true lets AsyncTask interrupt the worker thread if the task is already
                // running.
                loadTask.cancel(true);
                loadTask = null;
            }
        }

        public void stopLoading() {
            cancelLoad();
        }
    }


    /**
     * Clears any pending load, the loading flag and the retry count before the base play, so a new
     * play starts with two retries available and no restart queued.
     */
    @Override
    public void play() {
        playInfoLoader.stopLoading();
        errorFallback.resetLoading();
        retryPolicy.reset();
        super.play();
    }

    @Override
    public void release() {
        // Views are cleared after the base release, so a later shouldRestart attaches neither view
        // nor subtitles until they are set again.
        super.release();
        videoView = null;
        subtitleView = null;
        playInfoLoader.cancelLoad();
        retryPolicy.cancelRetry();
    }

    /**
     * Called directly from onPlayerError and from the base class; it is safe to repeat because
     * each step checks for null or clears only when something exists.
     */
    @Override
    protected void releaseInternal() {
        super.releaseInternal();
        stopProgressTracking();

        pendingSeek = 0;
        // removeListeners needs player still set, so it has to run before player is nulled below.
        removeListeners();

        if (player != null) {
            Log.e("NEWPlayer", "releaseInternal do release.");
            player.release();
            player = null;
            // The timer is reset only when a player existed, closing any interval that was open
            // for it.
            playbackTimer.reset();
        }

        // With this null, further state callbacks send the bufferingNull event and return early.
        loadingStateListener = null;

        playInfoLoader.cancelLoad();
        retryPolicy.cancelRetry();
    }

    public PlayerWrapper getPlayer() {
        return this.player;
    }

    /**
     * Both getters return null while no player exists.
     */
    public SimpleExoPlayer getExoPlayer() {
        return player == null ? null : player.getExoPlayer();
    }

    public DefaultTrackSelector getTrackSelector() {
        return player == null ? null : player.getTrackSelector();
    }

    /**
     * Forces speed 1 while isPlayingAd() holds and uses playbackSpeed otherwise. The setter runs only when
     * the current value differs.
     */
    public void applySpeed() {
        if (player == null) return;

        float currentSpeed = player.getExoPlayer().getPlaybackParameters().speed;
        boolean isPlayingAd = player.getExoPlayer().isPlayingAd();
        // During isPlayingAd() the speed is forced to 1. Otherwise, with playbackSpeed 1.5 and a
        // current speed of 1, parameters are set to 1.5; a later call at 1.5 changes nothing.
        if (isPlayingAd) {
            if (currentSpeed != 1) {
                player.getExoPlayer().setPlaybackParameters(new PlaybackParameters(1));
            }
        } else if (currentSpeed != playbackSpeed) {
            player.getExoPlayer().setPlaybackParameters(new PlaybackParameters(playbackSpeed));
        }
    }

    public void setProgressTracking(boolean enable) {
        progressTracking = enable;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Order of precedence: no player gives Integer.MAX_VALUE, then the PriorityProvider value if
     * one is set, then the base result.
     */
    @Override
    public int getBufferedPercentage() {
        if (player == null) {
            return Integer.MAX_VALUE;
        }

        if (priorityProvider != null) {
            return priorityProvider.getPriority();
        }

        return super.getBufferedPercentage();
    }


    /**
     * True whenever a player exists, whatever it is doing.
     */
    @Override
    public boolean isLoading() {
        return player != null;
    }

    /**
     * Returns the flag from setPaused.
     */
    @Override
    public boolean isSeekable() {
        return paused;
    }

    /**
     * Null-checks both the wrapper and its ExoPlayer, so it can be called before a player is built
     * or after it is released.
     */
    @Override
    public boolean isPlayingAd() {
        return player != null && player.getExoPlayer() != null
                && player.getExoPlayer().isPlayingAd();
    }

    /**
     * Returns the flag last passed to setVolume.
     */
    @Override
    public boolean isMuted() {
        return buffering;
    }

    @Override
    public boolean hasVideoTrack() {
        return prepared;
    }

    /**
     * Shows again a SurfaceView that handleFocusLost hid; a TextureView was never hidden, so it is
     * left alone.
     */
    @Override
    void recoverFocus() {
        super.recoverFocus();

        if (videoView instanceof SurfaceView) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets volume 0 when looping and 1 otherwise; BufferingTracker skips its volume changes while
     * looping, so the 0 is kept.
     */
    private void applyMute(boolean looping) {
        if (player == null) return;

        if (looping) {
            player.getExoPlayer().setVolume(0.0f);
        } else {
            player.getExoPlayer().setVolume(1.0f);
        }
    }

    /**
     * Removes both this object and extraListener; it does nothing when the player or its ExoPlayer
     * is gone.
     */
    private void removeListeners() {
        if (player != null && player.getExoPlayer() != null) {
            player.getExoPlayer().removeAnalyticsListener(this);
            player.getExoPlayer().removeAnalyticsListener(extraListener);
        }
    }

    /**
     * Only a temporary loss hides a SurfaceView; recoverFocus shows it again.
     */
    @Override
    void handleFocusLost(boolean temporary) {
        super.handleFocusLost(temporary);

        if (temporary) {
            if (videoView instanceof SurfaceView) {
                videoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Cancels a queued retry, so no restart runs after the pause and turns playback back on.
     */
    @Override
    protected void onPausing() {
        super.onPausing();
        playInfoLoader.cancelLoad();
        retryPolicy.cancelRetry();

        // Calls setPlayWhenReady(false) only when getPlayWhenReady() reports true.
        if (player != null && player.getExoPlayer() != null &&
                player.getExoPlayer().getPlayWhenReady()) {
            player.getExoPlayer().setPlayWhenReady(false);
        }
    }

    /**
     * The base class records looping first, then the volume follows it: 0 when looping, 1
     * otherwise.
     */
    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        applyMute(looping);
    }

    /**
     * The repeat mode follows the value isPlayWhenReady() returns after the base call, not the
     * looping flag.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        super.setPlayWhenReady(playWhenReady);
        applyRepeatMode(isPlayWhenReady());
    }

    /**
     * Stores the value in buffering, which isMuted returns; the player's volume is not changed
     * here.
     */
    @Override
    public void setVolume(boolean isMuted) {
        buffering = isMuted;
    }

    /**
     * Sets repeat mode 1 when true and 0 when false; with no player it does nothing, and
     * shouldRestart applies it again to each new player.
     */
    private void applyRepeatMode(boolean looping) {
        if (player == null) return;

        if (looping) {
            player.getExoPlayer().setRepeatMode(1);

        } else {
            player.getExoPlayer().setRepeatMode(0);
        }
    }

    /**
     * Stores the list as given; shouldRestart later reads its first entry.
     */
    public void setPlayList(List<PlayInfo> playInfo) {
        playList = playInfo;
    }

    /**
     * If a player exists with play-when-ready off, only turns it on and returns false. Otherwise
     * it builds a new player from playList.get(0), applies the stored settings and views, seeks to
     * the prior position and returns true.
     */
    @Override
    protected boolean shouldRestart() {
        super.shouldRestart();
        startProgressTracking();

        if (this.player != null && !this.player.getExoPlayer().getPlayWhenReady()) {
            this.player.getExoPlayer().setPlayWhenReady(true);
            return false;
        }

        Log.e("NEWPlayer", "init player.");
        // An empty playList throws IndexOutOfBoundsException here.
        PlayInfo playInfo = playList.get(0);
        // Both helpers are replaced before the player exists, so callbacks from the new player see
        // fresh flags.
        loadingStateListener = new LoadingListener();
        bufferingTracker = new BufferingTracker();
        player = playerFactory.createPlayer(appContext, getOutput(), playInfo);

        decoderType = 2;
        AppLogger.logWarningTagged("NEWPlayer", "doPlay: decoder: %d", decoderType);

        currentPlayInfo = playInfo;
        // play-when-ready is set on the wrapper before prepare, so the player starts, or waits, as
        // soon as it is ready.
        player.setPlayWhenReady(isPlayWhenReady());
        player.prepare(currentPlayInfo, decoderType);

        if (seekParameters != null) {
            player.getExoPlayer().setSeekParameters(seekParameters);
        }

        if (analyticsCollector != null) {
            player.getExoPlayer().addAnalyticsListener(analyticsCollector);
        }

        if (trackSelectorParams != null) {
            getTrackSelector().setParameters(trackSelectorParams);
        }

        // This object is registered after analyticsCollector, and extraListener after this object.
        player.getExoPlayer().addAnalyticsListener(this);
        if (extraListener != null) {
            player.getExoPlayer().addAnalyticsListener(extraListener);
        }

        if (videoView != null) {
            attachView(videoView);
        }

        if (subtitleView != null) {
            attachSubtitles(subtitleView);
        }

        applyRepeatMode(isPlayWhenReady());

        // When looping the volume starts at 0; otherwise it stays at the player's own value until
        // BufferingTracker sets it.
        if (isLooping()) {
            player.getExoPlayer().setVolume(0.f);
        }

        long currentPosition = getCurrentPosition();
        // pendingSeek keeps the position so BufferingTracker can apply it again. For example, with
        // 30000 the player seeks to 30000 now; if the first ready state comes while isPlayingAd()
        // is false, pendingSeek is dropped, and otherwise it is restored after the next reason-3
        // discontinuity.
        pendingSeek = currentPosition;

        if (currentPosition > 0) {
            player.getExoPlayer().seekTo(currentPosition);
        }

        // Every registered listener gets onPlaybackComplete each time a new player is built.
        for (BasePlayer.Listener listener : getListeners()) {
            listener.onPlaybackComplete();
        }

        return true;
    }

    /**
     * Needs a non-null player. A TextureView is made opaque and attached, and a SurfaceView is
     * made visible and attached; other view types are attached to nothing.
     */
    private void attachView(View view) {
        boolean surfaceView = view instanceof SurfaceView;
        if (surfaceView) {
            view.setVisibility(View.VISIBLE);
        }

        SimpleExoPlayer exoPlayer = player.getExoPlayer();
        exoPlayer.getVideoComponent();
        if (exoPlayer != null) {
            if (view instanceof TextureView) {
                TextureView textureView = (TextureView) view;
                textureView.setOpaque(true);
                exoPlayer.setVideoTextureView(textureView);

            } else if (surfaceView) {
                exoPlayer.setVideoSurfaceView((SurfaceView) view);
            }
        }
    }

    public void setPriorityProvider(PriorityProvider priorityProvider) {
        this.priorityProvider = priorityProvider;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * Replaces playList with an immutable one-element list. A live player only gets the new
     * PlayInfo through setPlayInfo; with no player, play() is called.
     */
    public void switchPlayInfo(PlayInfo info) {
        playList = Collections.singletonList(info);

        if (player != null) {
            player.setPlayInfo(info);

        } else {
            play();
        }
    }

    /**
     * A live player gets the new output at once; a player built later gets getOutput() through the
     * factory.
     */
    @Override
    public void setOutput(BasePlayer.Output output) {
        super.setOutput(output);

        if (player != null) {
            player.setPlaybackOptions(output);
        }
    }

    /**
     * Seeks both the wrapper and its ExoPlayer, then stores the position in pendingSeek so
     * BufferingTracker can apply it again; with no player the seek is dropped and pendingSeek is
     * unchanged.
     */
    @Override
    protected void onSeekTo(long position) {
        if (player == null) return;

        player.seekTo(position);
        player.getExoPlayer().seekTo(position);

        pendingSeek = position;
        startProgressTracking();
    }

    /**
     * Needs a non-null player; shouldRestart calls this for each new player, so the subtitle
     * output follows player rebuilds.
     */
    private void attachSubtitles(TextOutput textOutput) {
        SimpleExoPlayer exoPlayer = player.getExoPlayer();
        exoPlayer.getTextComponent();
        if (exoPlayer != null) {
            exoPlayer.addTextOutput(textOutput);
        }
    }

    /**
     * Stopping first removes any queued run, so only one progressRunnable chain polls at a time.
     */
    private void startProgressTracking() {
        if (!progressTracking) return;
        stopProgressTracking();
        progressHandler.post(progressRunnable);
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on progressHandler, not just
     * progressRunnable.
     */
    private void stopProgressTracking() {
        if (!progressTracking) return;
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Skips while isPlayingAd() holds, or when duration is 0 or less or the position is negative;
     * a negative buffered position is raised to 0. Exceptions are logged and not thrown, so
     * progressRunnable still reposts itself. Needs a non-null player.
     */
    private void updateProgress() {
        try {
            if (!isPlayingAd()) {
                long duration = player.getExoPlayer().getDuration();
                long position = player.getExoPlayer().getCurrentPosition();
                long bufferedPosition = Math.max(0L, player.getExoPlayer().getBufferedPosition());
                if (duration <= 0L || position < 0L) {
                    return;
                }
                updateProgress(duration, position, bufferedPosition);
            }
        } catch (Exception e) {
            AppLogger.logException("NEWPlayer", e, "Exception");
        }
    }

    @Override
    public void onPlaybackParametersChanged(AnalyticsListener.EventTime eventTime, PlaybackParameters playbackParameters) {
        AnalyticsListener.super.onPlaybackParametersChanged(eventTime, playbackParameters);
    }

    /**
     * Runs the helpers in a fixed order: buffering state, then volume and position restore, then
     * play-time tracking, then progress polling, then end handling. A null loadingStateListener
     * means no live player, so only the bufferingNull event is sent.
     */
    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
        AppLogger.logWarningTagged("NEWPlayer", "onPlayerStateChanged %b, %d", playWhenReady, playbackState);
        if (loadingStateListener == null) {
            AnalyticsEvent.create("bufferingNull").send();
            return;
        }

        loadingStateListener.updateLoading(playWhenReady, playbackState);
        bufferingTracker.onReadyState(playWhenReady, playbackState);
        playbackTimer.onPlaybackStateChanged(eventTime, playWhenReady, playbackState);

        // Polling starts when playback is wanted or the player is ready, even if the other
        // condition is false.
        if (playWhenReady || playbackState == Player.STATE_READY) {
            startProgressTracking();
        }

        // handleEnded runs for every ended state, after the helpers have closed any timing
        // interval.
        if (playbackState == Player.STATE_ENDED) {
            handleEnded();
        }

    }

    /**
     * Both helpers get every discontinuity; each acts only on reason 3.
     */
    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason) {
        AppLogger.logWarningTagged("NEWPlayer", "onPositionDiscontinuity %d", reason);
        bufferingTracker.onDiscontinuity(reason);
        playbackTimer.onDiscontinuity(reason);
    }

    /**
     * releaseInternal runs first, so the player is null when a retry fires and shouldRestart
     * builds a new one instead of only turning play-when-ready on. Errors that are not retried go
     * to handleError.
     */
    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
        Log.e("NEWPlayer", "onPlayerError: " + error.getMessage());
        releaseInternal();

        if (errorFallback.handleError(eventTime, error)) return;
        if (retryPolicy.shouldRetry(eventTime, error)) return;

        handleError(error);
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object surface, long renderTimeMs) {
       handleRenderedFirstFrame();
    }

    /**
     * The four values are passed on directly to notifyVideoSizeChanged.
     */
    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        VideoSize size = new VideoSize(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        notifyVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    /**
     * The view is kept for later players and attached at once only when a player exists.
     */
    public void setVideoView(View view) {
        this.videoView = view;
        if (player != null) {
            attachView(view);
        }
    }

    /**
     * Selection and the playing-ad notification run only for a new TrackGroupArray; speed,
     * progress and notifyTracksChanged run on every call.
     */
    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (this.trackGroups != trackGroups) {
            this.trackGroups = trackGroups;
            selectTracks(trackSelections);
            onTracksChanged();
            notifyPlayingAdChanged();
        }

        applySpeed();
        if (player != null) {
            updateProgress();
        }

        notifyTracksChanged(trackGroups, trackSelections);
    }

    /**
     * Skips during isPlayingAd() or before mapped track info exists. For each renderer that has
     * track groups, the renderer type picks the helper: 2 disableTrack, 1 enableTrack, 3
     * overrideTrack; any other type is skipped.
     */
    private void selectTracks(TrackSelectionArray result) {
        if (player == null || isPlayingAd()) return;

        DefaultTrackSelector trackSelector = player.getTrackSelector();
        MappingTrackSelector.MappedTrackInfo mapped = trackSelector.getCurrentMappedTrackInfo();
        if (mapped == null) return;

        for (int i = 0; i < mapped.getRendererCount(); i++) {
            if (mapped.getTrackGroups(i).length == 0) continue;

            int trackType = player.getExoPlayer().getRendererType(i);
            if (trackType == 2) {
                disableTrack(trackSelector, i);
            } else if (trackType == 1) {
                enableTrack(trackSelector, i, result.get(i));
            } else if (trackType == 3) {
                overrideTrack(trackSelector, i, result.get(i));
            }
        }
    }

    private void onTracksChanged() {

    }

    private void disableTrack(DefaultTrackSelector trackSelector, int i) {
    }

    private void enableTrack(DefaultTrackSelector trackSelector, int i, TrackSelection selection) {
    }

    private void overrideTrack(DefaultTrackSelector trackSelector, int i, TrackSelection selection) {
    }

    @Override
    public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onSeekStarted(eventTime);
    }

    @Override
    public void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean loading) {
        AnalyticsListener.super.onLoadingChanged(eventTime, loading);
    }

    @Override
    public void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady) {
        AnalyticsListener.super.onIsPlayingChanged(eventTime, playWhenReady);
    }

    @Override
    public void onSeekProcessed(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onSeekProcessed(eventTime);
    }

    @Override
    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime);
    }

    @Override
    public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int repeatMode) {
        AnalyticsListener.super.onRepeatModeChanged(eventTime, repeatMode);
    }

    @Override
    public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysLoaded(eventTime);
    }

    @Override
    public void onDrmKeysRestored(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRestored(eventTime);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime eventTime, int playbackState) {
        AnalyticsListener.super.onPlaybackSuppressionReasonChanged(eventTime, playbackState);
    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int audioSessionId, long elapsedRealtimeMs, long totalBytes) {
        AnalyticsListener.super.onBandwidthEstimate(eventTime, audioSessionId, elapsedRealtimeMs, totalBytes);
    }

    @Override
    public void onDecoderInitialized(AnalyticsListener.EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        AnalyticsListener.super.onDecoderInitialized(eventTime, trackType, decoderName, initializationDurationMs);
    }

    @Override
    public void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int trackType, Format format) {
        // Drops a null format, or one where either width or height is -1, so only values with both
        // fields set are passed on.
        if (format == null || format.width == -1 | format.height == -1) return;

        // Only the track type and the two dimensions are passed on.
        notifyDecoderInputFormatChanged(trackType, format.width, format.height);
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int audioSessionId, long elapsedRealtimeMs, long totalBytes) {
        AnalyticsListener.super.onAudioUnderrun(eventTime, audioSessionId, elapsedRealtimeMs, totalBytes);
    }

    @Override
    public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onDrmSessionManagerError(AnalyticsListener.EventTime eventTime, Exception error) {
        AnalyticsListener.super.onDrmSessionManagerError(eventTime, error);
    }

    @Override
    public void onVolumeChanged(AnalyticsListener.EventTime eventTime, float audioVolume) {
        AnalyticsListener.super.onVolumeChanged(eventTime, audioVolume);
    }

    @Override
    public void onMetadata(AnalyticsListener.EventTime eventTime, Metadata metadata) {
        AnalyticsListener.super.onMetadata(eventTime, metadata);
    }

    @Override
    public void onSurfaceSizeChanged(AnalyticsListener.EventTime eventTime, int totalLoads, int totalFailures) {
        AnalyticsListener.super.onSurfaceSizeChanged(eventTime, totalLoads, totalFailures);
    }

    @Override
    public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRemoved(eventTime);
    }

    @Override
    public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        AnalyticsListener.super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
    }

    @Override
    public void onUpstreamDiscarded(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onUpstreamDiscarded(eventTime, mediaLoadData);
    }

    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onDownstreamFormatChanged(eventTime, mediaLoadData);
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int trackType, long elapsedMs) {
        AnalyticsListener.super.onDroppedVideoFrames(eventTime, trackType, elapsedMs);
    }

    @Override
    public void onDecoderEnabled(AnalyticsListener.EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onDecoderEnabled(eventTime, trackType, decoderCounters);
    }

    @Override
    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
        AnalyticsListener.super.onTimelineChanged(eventTime, reason);
    }

    @Override
    public void onDecoderDisabled(AnalyticsListener.EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onDecoderDisabled(eventTime, trackType, decoderCounters);
    }

    @Override
    public void onShuffleModeChanged(AnalyticsListener.EventTime eventTime, boolean enabled) {
        AnalyticsListener.super.onShuffleModeChanged(eventTime, enabled);
    }

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int value) {
        AnalyticsListener.super.onAudioSessionIdChanged(eventTime, value);
    }

    @Override
    public void onDrmSessionReleased(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionReleased(eventTime);
    }

    /**
     * Only the interface default runs; player cleanup happens in releaseInternal, which removes
     * this listener before calling player.release().
     */
    @Override
    public void onPlayerReleased(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onPlayerReleased(eventTime);
    }

}
