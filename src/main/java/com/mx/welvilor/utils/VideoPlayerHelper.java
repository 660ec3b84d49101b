/*
 * Plays one video URL into a TextureView through a player built by PlayerManager and relays its
 * events to a single VideoPlayerListener. play stores the listener, has startPlayer build a paused
 * player that may loop, then starts it; tapping the view toggles pause. releasePlayer, called
 * directly, through release, or when playback ends, frees the player and drops the listener.
 * prepare only asks VideoCacheManager to cache the URL ahead of play.
 */
package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.mx.welvilor.preload.VideoCacheManager;
import com.mx.welvilor.module.PlayInfo;
import com.mx.welvilor.player.BasePlayer;
import com.mx.welvilor.player.PlayerListeners;
import com.mx.welvilor.player.PlayerManager;
import com.torvitec.monetize.mxads.util.VideoPlayer;

import app.tracking.Tracker;

import java.util.ArrayList;

/**
 * Adapts player.VideoPlayer to the VideoPlayer interface and forwards player events to a single
 * VideoPlayerListener.
 */
public class VideoPlayerHelper implements VideoPlayer, BasePlayer.Output, BasePlayer.Listener {
    /**
     * Set by play and cleared by releasePlayer; most callbacks copy it to a local first so the
     * null check and the call see the same value.
     */
    private VideoPlayerListener listener;
    private com.mx.welvilor.player.VideoPlayer player;

    /**
     * Any previous player is released before a new one is built, so at most one is held. The new
     * player starts paused with play-when-ready off, so the caller must call play to start it.
     */
    private void startPlayer(Activity activity, TextureView view, ArrayList<PlayInfo> arrayList, boolean loop) {
        view.setVisibility(View.VISIBLE);
        if (player != null) {
            player.release();
        }
        PlayerManager.PlayerBuilder builder = new PlayerManager.PlayerBuilder();
        builder.setContext(activity);
        builder.setListener(this);
        builder.setActivity(activity);
        builder.setPlayInfos(arrayList);
        player = builder.build();
        player.setPaused(true);
        player.setPrepared(true);
        player.setVideoView(view);
        player.addListener(this);
        player.setProgressTracking(true);
        player.setLooping(loop);
        player.setPlayWhenReady(false);
    }

    private void releasePlayerQuietly() {
        releasePlayer();
    }


    public void releasePlayer() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        // Clearing the listener means events arriving after release reach no one, and a later play
        // call must supply a listener again.
        this.listener = null;
    }

    @Override
    public void onPaused(BasePlayer basePlayer) {
        VideoPlayerListener videoPlayerListener = this.listener;
        if (videoPlayerListener != null) {
            videoPlayerListener.onPaused();
        }
    }

    @Override
    public void play(Context context, final VideoPlayerListener videoPlayerListener, TextureView view, String url, boolean loop) {
        this.listener = videoPlayerListener;
        BasePlayer basePlayer = player;
        // A call while already playing only replaces the listener and keeps the current playback.
        if (basePlayer != null && basePlayer.isPlaying()) {
            return;
        }
        try {
            // The click handler reads the current player at click time, so it follows a rebuilt
            // player and does nothing once it has been released.
            view.setOnClickListener(clickedView -> {
                BasePlayer current = this.player;
                if (current == null) {
                    return;
                }
                if (current.isPaused()) {
                    this.player.play();
                } else {
                    this.player.pause();
                }
            });
            ArrayList<PlayInfo> arrayList = new ArrayList<>();
            PlayInfo playInfo = new PlayInfo(url);
            arrayList.add(playInfo);
            // The context is cast to Activity; a non-Activity context throws ClassCastException,
            // which lands in the catch below.
            startPlayer((Activity) context, view, arrayList, loop);
            this.player.play();
        } catch (Exception e) {
            if (player != null) {
                player.release();
                player = null;
            }
            // The exception is reported to Tracker and not rethrown, so play returns normally
            // after a failure.
            Tracker.trackException(e);
            releasePlayerQuietly();
        }
    }

    @Override
    public void prepare(Context context, String url) {
        // Only warms the cache for url; no player is created.
        VideoCacheManager.getInstance(context).cacheVideo(url);
    }

    @Override
    public void onProgressUpdated(BasePlayer basePlayer, long position, long duration, long buffered) {
        if (this.listener != null) {
            // Volume stays -1 when there is no underlying ExoPlayer, so listeners can tell that
            // apart from a real volume of 0.
            float playerValue = -1.0f;
            com.mx.welvilor.player.VideoPlayer videoPlayer = this.player;
            if (!(videoPlayer == null || videoPlayer.getExoPlayer() == null)) {
                playerValue = this.player.getExoPlayer().getVolume();
            }
            this.listener.onProgress(position, duration, playerValue);
        }
    }

    @Override
    public void release() {
        releasePlayer();
    }

    @Override
    public void onDecoderInputFormatChanged(BasePlayer basePlayer, int type, int width, int height) {
        // Decoder format, track and completion events go to PlayerListeners rather than to the
        // stored listener.
        PlayerListeners.dispatchDecoderInputFormatChanged(this, basePlayer, type, width, height);
    }

    @Override
    public void onTracksChanged(BasePlayer basePlayer, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        PlayerListeners.dispatchTracksChanged(this, basePlayer, trackGroups, trackSelections);
    }

    @Override
    public void onPlayingAdChanged(BasePlayer basePlayer, boolean playingAd) {
        BasePlayer.Listener.super.onPlayingAdChanged(basePlayer, playingAd);
    }

    @Override
    public void onOutputReady(BasePlayer basePlayer) {
    }

    @Override
    public void onRenderedFirstFrame(BasePlayer basePlayer) {
        BasePlayer.Listener.super.onRenderedFirstFrame(basePlayer);
    }

    @Override
    public void onPlaybackComplete() {
        PlayerListeners.dispatchPlaybackComplete(this);
    }

    @Override
    public void onPlayed(BasePlayer basePlayer, long position, long duration) {
        VideoPlayerListener videoPlayerListener = this.listener;
        if (videoPlayerListener != null) {
            videoPlayerListener.onStarted();
        }
    }

    @Override
    public void onError(BasePlayer basePlayer, Throwable error) {
        VideoPlayerListener videoPlayerListener = this.listener;
        if (videoPlayerListener != null) {
            videoPlayerListener.onPlaybackError(error);
        }
    }

    @Override
    public void onBufferingChanged(BasePlayer basePlayer, boolean buffering) {
        VideoPlayerListener videoPlayerListener = this.listener;
        if (videoPlayerListener != null) {
            videoPlayerListener.onBufferingChanged(buffering);
        }
    }

    @Override
    public void onEnded(BasePlayer basePlayer) {
        VideoPlayerListener videoPlayerListener = this.listener;
        if (videoPlayerListener != null) {
            videoPlayerListener.onCompleted();
        }
        // The player is released only after onCompleted is delivered, so the listener still sees
        // the completion before it is dropped.
        releasePlayer();
    }

    @Override
    public void onVideoSizeChanged(BasePlayer basePlayer, int width, int height, int rotation, float ratio) {
        VideoPlayerListener videoPlayerListener = this.listener;
        if (videoPlayerListener != null) {
            // Rotation and ratio are not passed on; the listener gets only width and height.
            videoPlayerListener.onVideoSizeChanged(width, height);
        }
    }

}
