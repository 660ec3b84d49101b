/*
 * Static dispatch helpers, each taking a BasePlayer.Listener, the player where needed, and the
 * arguments of one Listener default method. Every body is empty, so calling any of them has no
 * effect, and BasePlayer notifies its listeners directly rather than through this class.
 */
package com.mx.welvilor.player;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class PlayerListeners {

    public static void dispatchBufferingChanged(BasePlayer.Listener listener, BasePlayer basePlayer, boolean isBuffering) {
    }

    public static void dispatchDecoderInputFormatChanged(BasePlayer.Listener listener, BasePlayer basePlayer, int trackType, int inputFormatIndex, int bitrate) {
    }

    public static void dispatchEnded(BasePlayer.Listener listener, BasePlayer basePlayer) {
    }

    public static void dispatchPlaybackComplete(BasePlayer.Listener listener) {
    }

    public static void dispatchTracksChanged(BasePlayer.Listener listener, BasePlayer basePlayer, TrackGroupArray newTracks, TrackSelectionArray trackSelections) {
    }

    public static void dispatchVideoSizeChanged(BasePlayer.Listener listener, BasePlayer basePlayer, int width, int height, int rotation, float pixelWidthHeightRatio) {
    }
}
