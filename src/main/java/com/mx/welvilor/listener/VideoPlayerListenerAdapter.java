/*
 * Gives each BasePlayer.Listener callback declared here an empty body. A subclass then overrides
 * only the player events it cares about, such as progress, buffering, errors or the end of
 * playback.
 */
package com.mx.welvilor.listener;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.mx.welvilor.player.BasePlayer;

public class VideoPlayerListenerAdapter implements BasePlayer.Listener {


    @Override
    public void onDecoderInputFormatChanged(BasePlayer player, int trackType, int width, int height) {

    }

    /**
     * The rotation and pixel ratio arrive with the size, so an override that sizes a surface can
     * allow for rotation and non-square pixels.
     */
    @Override
    public void onVideoSizeChanged(BasePlayer player, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Position, duration and total buffer arrive together in one call, so an override can update a
     * progress bar and a buffer indicator from a single callback.
     */
    @Override
    public void onProgressUpdated(@NonNull BasePlayer player, long position, long duration, long totalBuffer) {
    }

    @Override
    public void onTracksChanged(@NonNull BasePlayer player, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onBufferingChanged(@NonNull BasePlayer player, boolean isBuffering) {

    }

    /**
     * Errors are ignored by default, so a subclass must override this to notice playback failures.
     */
    @Override
    public void onError(@NonNull BasePlayer player, Throwable e) {

    }

    @Override
    public void onPlayed(@NonNull BasePlayer player, long position, long duration) {

    }

    @Override
    public void onOutputReady(@NonNull BasePlayer player) {

    }

    @Override
    public void onRenderedFirstFrame(@NonNull BasePlayer player) {

    }

    /**
     * Unlike the other callbacks, this one gets no player argument, so a listener shared by
     * several players cannot tell which one finished.
     */
    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onPlayingAdChanged(BasePlayer player, boolean isPlayingAd) {

    }

    @Override
    public void onPaused(@NonNull BasePlayer player) {

    }

    @Override
    public void onEnded(@NonNull BasePlayer player) {

    }
}
