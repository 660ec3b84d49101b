/*
 * Decides, for an ExoPlayer instance, when to keep loading media and when playback may start or
 * resume. Loading uses hysteresis between a minimum and a maximum buffered duration. It can also
 * be capped by a byte target, which onTracksSelected works out from the selected tracks and hands
 * to the shared allocator. Resuming after a rebuffer needs a fixed 5 s of playout-time buffer, or
 * else proof, sampled at least one second apart, that the buffer is growing faster than real time.
 * Lifecycle callbacks clear the loading state and the rate-check baseline.
 */
package com.mx.welvilor.player;

import android.os.SystemClock;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;

public class BufferLoadControl implements LoadControl {

    
    private final DefaultAllocator allocator;
    /**
     * When true, the duration thresholds decide loading and the byte target only ends the
     * hysteresis band; when false, reaching the byte target stops loading outright and also lets a
     * rebuffering player start.
     */
    private final boolean prioritizeTimeOverSize;

    /**
     * Byte target from the constructor; -1 means it is computed from the selected tracks in
     * onTracksSelected.
     */
    private final int fixedBufferSize;

    private final long maxBufferUs;
    private final long minBufferUs;
    private final long bufferForPlaybackUs;
    /**
     * Buffer needed to resume after a rebuffer, set to 5,000,000 µs in the constructor whatever
     * the arguments are.
     */
    private long playbackBufferUs;

    /**
     * Current byte target; it is 0 after reset until tracks are selected, and then the allocator
     * check counts as already reached.
     */
    private int targetBufferBytes;

    /**
     * Result of the previous shouldContinueLoading call, kept for the hysteresis and to detect
     * when to add or remove the priority task.
     */
    private boolean isBuffering;
    private final PriorityTaskManager priorityTaskManager;
    /**
     * Wall-clock time in ms of the last growth sample while rebuffering, where 0 means no baseline
     * yet; lastBufferedUs holds the playout-time buffer seen at that sample.
     */
    private long lastCheckTime;
    private long lastBufferedUs;

    public BufferLoadControl() {
        this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
    }

    public BufferLoadControl(DefaultAllocator allocator) {
        // Defaults are a 12 s minimum and 30 s maximum buffer, 2000 ms for bufferForPlaybackUs, a
        // byte target computed from the tracks (-1), and duration thresholds prioritised over
        // size.
        this(allocator, 12000, 30000, 2000, 5000, -1, true);
    }


    public BufferLoadControl(DefaultAllocator allocator, int minBufferMs,
                             int maxBufferMs,
                             int bufferForPlaybackMs,
                             int bufferForPlaybackAfterRebufferMs,
                             int targetBufferBytes,
                             boolean prioritizeTimeOverSizeThresholds) {
        this(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, targetBufferBytes, prioritizeTimeOverSizeThresholds, null);
    }

    public BufferLoadControl(DefaultAllocator allocator,
                             int minBufferMs,
                             int maxBufferMs,
                             int bufferForPlaybackMs,
                             int bufferForPlaybackAfterRebufferMs,
                             int targetBufferBytes,
                             boolean prioritizeTimeOverSizeThresholds,
                             PriorityTaskManager priorityTaskManager) {
        this.allocator = allocator;
        // Multiplying by the long 1000L widens before the multiply, so large millisecond values
        // cannot overflow int.
        minBufferUs = minBufferMs * 1000L;
        maxBufferUs = maxBufferMs * 1000L;
        fixedBufferSize = targetBufferBytes;
        bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        playbackBufferUs = 5000000L;
        prioritizeTimeOverSize = prioritizeTimeOverSizeThresholds;
        this.priorityTaskManager = priorityTaskManager;
    }

    @Override
    public void onStopped() {
        reset(true);
    }

    @Override
    public void onReleased() {
        reset(true);
    }

    @Override
    public com.google.android.exoplayer2.upstream.Allocator getAllocator() {
        return allocator;
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // A fixed target wins; otherwise the target is summed over the renderers that got a
        // selection, and the allocator is given the same value.
        targetBufferBytes =
                fixedBufferSize == -1 ? calculateTargetBufferSize(renderers, trackSelections) : fixedBufferSize;
        allocator.setTargetBufferSize(targetBufferBytes);
    }


    @Override
    public void onPrepared() {
        reset(false);
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs,
            long bufferedDurationUs, float playbackSpeed) {
        // Bytes already handed out by the allocator, compared with the target chosen in
        // onTracksSelected.
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferBytes;
        boolean wasBuffering = isBuffering;
        // Hysteresis with the defaults (12 s min, 30 s max): below 12 s loading continues; between
        // 12 and 30 s it continues only if the last call was loading and the byte target is not
        // reached; above 30 s it stops. So after stopping at 20 s, loading restarts only once the
        // buffer drops under 12 s.
        if (prioritizeTimeOverSize) {
            isBuffering = bufferedDurationUs < minBufferUs
                    || (bufferedDurationUs <= maxBufferUs && wasBuffering && !targetBufferSizeReached);
        } else {
            // In this mode reaching the byte target stops loading at any duration, even below the
            // minimum.
            isBuffering =
                    !targetBufferSizeReached
                            && (bufferedDurationUs < minBufferUs
                            || (bufferedDurationUs <= maxBufferUs && wasBuffering));
        }
        // Only transitions touch the priority task manager, so each add at priority 0 is matched
        // by one remove, either here or in reset.
        if (priorityTaskManager != null && isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.add(0);
            } else {
                priorityTaskManager.remove(0);
            }
        }
        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // A start without rebuffering is allowed at once, and any rate-check baseline is cleared.
        if (!rebuffering) {
            lastCheckTime = 0;
            return true;
        }
        long bufferedDurationWithCurrentPlaybackSpeedUs =
                Util.getPlayoutDurationForMediaDuration(bufferedDurationUs, playbackSpeed);
        // Past the early return rebuffering is true, so this picks playbackBufferUs (5 s).
        long minBufferDurationUs =
                rebuffering ? playbackBufferUs : bufferForPlaybackUs;
        // A non-positive threshold, enough playout-time buffer, or a reached byte target when size
        // is prioritised each start playback immediately.
        if (minBufferDurationUs <= 0
                || bufferedDurationWithCurrentPlaybackSpeedUs >= minBufferDurationUs
                || (!prioritizeTimeOverSize && allocator.getTotalBytesAllocated() >= targetBufferBytes)) {
            lastCheckTime = 0;
            return true;
        }
        // Otherwise the growth rate decides: calls within 1000 ms of the baseline wait without
        // resampling, and after that the new sample becomes the baseline.
        if (lastCheckTime > 0) {
            long now = SystemClock.elapsedRealtime();
            long dt = now - lastCheckTime;
            if (dt < 1000) {
                return false;
            }
            //Start once the buffer grew faster than real time since the last check.
            lastCheckTime = now;
            long downUs = (bufferedDurationWithCurrentPlaybackSpeedUs - lastBufferedUs);
            lastBufferedUs = bufferedDurationWithCurrentPlaybackSpeedUs;
            // dt is in ms and downUs in µs, so dt * 1000 aligns the units. Example: 1500 ms
            // elapsed while the buffer grew by 2,000,000 µs; 1,500,000 < 2,000,000, so playback
            // starts.
            if (dt * 1000 < downUs) {
                lastCheckTime = 0;
                return true;
            }
        }else {
            // First sample of a rebuffer: record the baseline and wait at least a second before
            // judging growth.
            lastBufferedUs = bufferedDurationWithCurrentPlaybackSpeedUs;
            lastCheckTime = SystemClock.elapsedRealtime();
        }
        return false;
    }

    @Override
    public long getBackBufferDurationUs() {
        // No back buffer is kept behind the playback position.
        return 0L;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }



    /**
     * Adds the per-type byte target for each renderer whose slot in trackSelectionArray is
     * non-null, so trackSelectionArray must be at least as long as renderers. Example: selected
     * renderers of types 1 and 2 give 3538944 + 32768000 = 36306944 bytes.
     */
    protected int calculateTargetBufferSize(Renderer[] renderers, ExoTrackSelection[] trackSelectionArray) {
        int targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelectionArray[i] != null) {
                targetBufferSize += targetBufferForType(renderers[i].getTrackType());
            }
        }
        return targetBufferSize;
    }

    /**
     * Clears the loading and rate-check state and removes a pending priority task so that adds and
     * removes stay paired. Stop and release also reset the allocator; prepare does not.
     */
    private void reset(boolean resetAllocator) {
        targetBufferBytes = 0;
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.remove(0);
        }
        isBuffering = false;
        if (resetAllocator) {
            allocator.reset();
        }
        lastCheckTime = 0;
    }

    // Target buffer size in bytes for a renderer's track type.
    private static int targetBufferForType(int trackType) {
        // Type 6 adds nothing, and any unlisted type throws IllegalArgumentException, which aborts
        // calculateTargetBufferSize.
        switch (trackType) {
            case 0:
                return 36438016;
            case 1:
                return 3538944;
            case 2:
                return 32768000;
            case 3:
            case 4:
            case 5:
                return 131072;
            case 6:
                return 0;
            default:
                throw new IllegalArgumentException();
        }
    }
}
