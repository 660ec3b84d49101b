package com.mx.welvilor.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BufferLoadControlTest {

    @Test
    public void loadsBelowTwelveSecondsKeepsOnUntilThirtyAndStopsAbove() {
        BufferLoadControl control = new BufferLoadControl(new DefaultAllocator(true, 65536),
                12000, 30000, 2000, 5000, 1_000_000, true);
        control.onTracksSelected(new Renderer[0], TrackGroupArray.EMPTY, new ExoTrackSelection[0]);

        assertTrue(control.shouldContinueLoading(0, 11_000_000, 1f));
        // Already loading and the byte target not reached: keeps loading up to 30 s.
        assertTrue(control.shouldContinueLoading(0, 20_000_000, 1f));
        assertFalse(control.shouldContinueLoading(0, 31_000_000, 1f));
        // Stopped: between 12 and 30 s it stays stopped.
        assertFalse(control.shouldContinueLoading(0, 20_000_000, 1f));
    }

    @Test
    public void startsAtOnceExceptAfterRebufferWhereItNeedsFiveSecondsOrFastGrowth() {
        BufferLoadControl control = new BufferLoadControl();

        assertTrue(control.shouldStartPlayback(0, 1f, false, C.TIME_UNSET));
        assertTrue(control.shouldStartPlayback(5_000_000, 1f, true, C.TIME_UNSET));

        // 1 s buffered: the first check only takes a baseline, the next one waits a second.
        assertFalse(control.shouldStartPlayback(1_000_000, 1f, true, C.TIME_UNSET));
        SystemClock.sleep(500);
        assertFalse(control.shouldStartPlayback(2_000_000, 1f, true, C.TIME_UNSET));
        // 1.5 s later the buffer grew by 2 s, faster than real time.
        SystemClock.sleep(1000);
        assertTrue(control.shouldStartPlayback(3_000_000, 1f, true, C.TIME_UNSET));
    }

    @Test
    public void slowGrowthAfterRebufferDoesNotStart() {
        BufferLoadControl control = new BufferLoadControl();

        assertFalse(control.shouldStartPlayback(1_000_000, 1f, true, C.TIME_UNSET));
        SystemClock.sleep(2000);
        assertFalse(control.shouldStartPlayback(2_000_000, 1f, true, C.TIME_UNSET));
    }
}
