/*
 * Hands out the listener that receives an ad view's playback callbacks.
 */
package com.torvitec.monetize.inappad;

import com.torvitec.monetize.mxads.util.VideoPlayer;

public interface AdViewProvider {
    VideoPlayer.VideoPlayerListener getViewListener();
}
