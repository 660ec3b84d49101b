/*
 * Host-supplied video playback. prepare gets only a URL when a video ad is preloaded. play renders
 * into a TextureView, optionally muted, and reports start, size, progress, buffering, errors,
 * pauses and completion through VideoPlayerListener.
 */
package com.torvitec.monetize.mxads.util;

import android.content.Context;
import android.view.TextureView;

public interface VideoPlayer {
    interface VideoPlayerListener {
        void onStarted();

        void onVideoSizeChanged(int width, int height);

        void onProgress(long current, long total, float progress);

        void onPlaybackError(Throwable throwable);

        void onBufferingChanged(boolean buffering);

        void onCompleted();

        void onPaused();
    }

    void prepare(Context context,String videoUrl);
    void play(Context context, VideoPlayerListener playerListener, TextureView textureView, String videoUrl, boolean mute);
    void release();
}
