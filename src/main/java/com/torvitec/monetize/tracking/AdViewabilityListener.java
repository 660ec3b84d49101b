/*
 * Callbacks an ad view forwards to a viewability tracker over its life: start, playback progress,
 * volume, pause and resume, click, skip, completion and release.
 */
package com.torvitec.monetize.tracking;

import com.torvitec.monetize.v2.placement.AdContainer;

public interface AdViewabilityListener {
    void onStart(boolean isSkippable, int skipTime, AdContainer container);

    void onVolumeChanged(boolean isMuted);

    void onProgress(long totalTime, long currentTime, float volume);

    void onClick();

    void onSkipped();

    void onComplete();

    void onPause();

    void onResume();

    void release();
}
