package com.torvitec.monetize.v2.placement;

/**
 * The skip rules of one in-app video ad shown in a video: after how many seconds it may be
 * skipped, and how many seconds must be watched.
 */
public class AdViewModel {
    private final String videoId;
    private final int skipAfterSeconds;
    private final long requiredWatchSeconds;

    public AdViewModel(String videoId, int skipAfterSeconds, long requiredWatchSeconds) {
        this.videoId = videoId;
        this.skipAfterSeconds = skipAfterSeconds;
        this.requiredWatchSeconds = requiredWatchSeconds;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getSkipAfterSeconds() {
        return skipAfterSeconds;
    }

    public long getRequiredWatchSeconds() {
        return requiredWatchSeconds;
    }
}
