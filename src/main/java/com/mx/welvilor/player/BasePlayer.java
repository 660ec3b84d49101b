/*
 * Keeps a media player's playback status as a stack of PlaybackState snapshots and passes player
 * events on to registered listeners. Public controls such as play, pause, seekTo and stop check
 * the current snapshot. The handle methods then usually clear the stack and push a fresh snapshot
 * that keeps only duration, position and the first-frame flag, with the new flags set. Subclasses
 * override hooks such as onPausing, onSeekTo, shouldRestart and releaseInternal, and report
 * progress through updateProgress. Some listener callbacks run at once on the calling thread and
 * others are posted to a Handler, so listeners may see events in a different order from the calls.
 */
package com.mx.welvilor.player;

import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BasePlayer {
    /**
     * Dispatch loops walk a copy from getListeners, so a listener may add or remove listeners
     * while being notified.
     */
    private List<Listener> listeners = new LinkedList<>();

    private boolean looping;
    private boolean playWhenReady = true;

    /**
     * The last pushed snapshot is the current state, and current() creates one if the stack is
     * empty, so reads never see null.
     */
    private StateStack stateStack = new StateStack();

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * player, and every posted callback runs there.
     */
    private Handler handler = new Handler();

    private Output output;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Clearing the recovery flag first means a later recoverFocus will not restart playback, even
     * if focus was lost while playing.
     */
    public final void cancelPendingSeek() {
        stateStack.current().setNeedsFocusRecovery(false);

        pause();
    }

    /**
     * Only a playing snapshot can be paused, and canPlay is its inverse, so an idle, paused, ended
     * or errored snapshot all count as playable.
     */
    protected boolean canPause() {
        return stateStack.current().playing;
    }

    protected boolean canPlay() {
        return !stateStack.current().playing;
    }

    public int getBufferedPercentage() {
        return 0;
    }

    public long getCurrentPosition() {
        return stateStack.current().position;
    }

    public long getDuration() {
        return stateStack.current().duration;
    }

    public Output getOutput() {
        return output;
    }

    /**
     * Rebuilds the stack with an end snapshot marked seekPending, so a later seekTo to an earlier
     * point resumes play. For example, duration 5000 puts the position at 5000, while an unknown
     * duration of -1 keeps the old position.
     */
    protected void handleEnded() {
        PlaybackState currentState = stateStack.current();
        long duration = currentState.duration;

        stateStack.clear();

        PlaybackState newState = new PlaybackState().copyBasics(currentState);
        newState.setSeekPending(true);
        if (duration > 0) {
            newState.setPosition(duration);
        }

        stateStack.push(newState);

        Log.e("NEWPlayer", "onEnded");

        for (Listener listener : getListeners()) {
            listener.onEnded(this);
        }
    }

    /**
     * setError on the new snapshot clears playing and paused, and listeners are told at once on
     * the calling thread rather than through the handler.
     */
    public void handleError(Throwable error) {
        error.printStackTrace();

        releaseInternal();

        PlaybackState currentState = stateStack.current();

        stateStack.clear();

        PlaybackState newState = new PlaybackState().copyBasics(currentState);

        newState.setError(error);

        stateStack.push(newState);

        for (Listener listener : getListeners()) {
            listener.onError(this, error);
        }
    }

    /**
     * Buffering info is reset even when nothing is playing, and the method stops there if the
     * player cannot be paused.
     */
    void handleFocusLost(final boolean releasePlayer) {
        Log.e("NEWPlayer", "onPlayerFocusLost" + hashCode());

        if (releasePlayer) {
            releaseInternal();
        }

        PlaybackState currentState = stateStack.current();
        currentState.setBufferedPosition(0);
        currentState.setBuffering(false);

        if (!canPause()) {
            return;
        }

        pause();

        // Remember that playback has to resume once focus comes back
        currentState = stateStack.current();

        // The stack must be read again because pause replaced it. copyFrom keeps the paused flags,
        // and the extra recovery flag lets recoverFocus call play later.
        PlaybackState newState = new PlaybackState().copyFrom(currentState);
        newState.setNeedsFocusRecovery(true);

        stateStack.push(newState);
    }

    /**
     * The snapshot changes at once, but onPaused reaches listeners only when the handler runs the
     * posted task.
     */
    protected void handlePaused() {
        Log.e("NEWPlayer", "onPaused");

        PlaybackState currentState = stateStack.current();

        stateStack.clear();

        PlaybackState newState = new PlaybackState();
        newState.copyBasics(currentState);
        newState.setPaused(true);

        stateStack.push(newState);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : getListeners()) {
                    listener.onPaused(BasePlayer.this);
                }
            }
        });
    }

    protected void handlePlayed() {
        Log.e("NEWPlayer", "onPlayed");

        PlaybackState currentState = stateStack.current();

        stateStack.clear();

        PlaybackState newState = new PlaybackState();
        newState.copyBasics(currentState);


        newState.setPlaying(true);

        stateStack.push(newState);

        // The runnable reads this snapshot object when it runs. In-place updates such as
        // updateProgress are visible to it, but a snapshot that replaces it, for example after
        // pause, is not.
        final PlaybackState state = stateStack.current();

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : getListeners()) {
                    listener.onPlayed(BasePlayer.this, state.duration, state.position);
                }
            }
        });
    }

    /**
     * Resumes only snapshots that handleFocusLost or a refused play marked for recovery, and play
     * may still be refused again.
     */
    void recoverFocus() {
        Log.e("NEWPlayer", "onPlayerFocusRecover" + hashCode());

        PlaybackState state = stateStack.current();
        if (!state.needsFocusRecovery) {
            return;
        }

        play();
    }

    public void handleRenderedFirstFrame() {
        Log.e("NEWPlayer", "onRenderedFirstFrame");

        stateStack.current().setFirstFrameRendered(true);

        for (Listener listener : getListeners()) {
            listener.onRenderedFirstFrame(this);
        }
    }

    public boolean hasVideoTrack() {
        return false;
    }

    public boolean isBuffering() {
        return stateStack.current().buffering;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isPaused() {
        return stateStack.current().paused;
    }

    public boolean isPlaying() {
        return stateStack.current().playing;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    // now we start player
    public void play() {
        // Returns early when already playing, so repeated calls do not notify listeners twice.
        if (!canPlay()) {
            return;
        }

        // When PlayerManager refuses to start this player, resources are released and a paused
        // snapshot flagged for focus recovery is kept, so recoverFocus can try again.
        if (!PlayerManager.getInstance().startPlayer(this)) {
            releaseInternal();
            PlaybackState currentState = stateStack.current();
            stateStack.clear();

            PlaybackState newState = new PlaybackState().copyBasics(currentState);
            newState.setPaused(true);
            newState.setNeedsFocusRecovery(true);

            stateStack.push(newState);
            return;
        }

        // shouldRestart is read before handlePlayed so the subclass sees the state from before
        // play. If it is true, buffering is flagged on the new playing snapshot.
        boolean shouldRestart = shouldRestart();

        handlePlayed();

        if (shouldRestart) {
            setBuffering(true);
        }
    }

    /**
     * onPausing runs before the snapshot changes, so subclasses can still read the playing state.
     */
    public final void pause() {
        if (!canPause()) {
            return;
        }

        onPausing();
        handlePaused();
    }

    /**
     * Removing handler callbacks drops queued notifications such as onPaused. After this, the next
     * current() call builds a fresh initialized snapshot.
     */
    public void release() {
        Log.e("NEWPlayer", "release");

        releaseInternal();

        listeners.clear();

        handler.removeCallbacksAndMessages(null);

        stateStack.clear();

        PlayerManager.getInstance().removePlayer(this);
    }

    /**
     * The base version only clears the first-frame flag on the current snapshot; subclasses can
     * override it.
     */
    protected void releaseInternal() {
        Log.e("NEWPlayer", "releaseInternal");

        stateStack.current().setFirstFrameRendered(false);
    }

    /**
     * The playing check is posted, so it sees the state at the time the handler runs, and the
     * result of shouldRestart is ignored.
     */
    void reset() {
        releaseInternal();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    shouldRestart();
                }
            }
        });
    }

    protected boolean shouldRestart() {
        return false;
    }

    public void notifyDecoderInputFormatChanged(final int trackType, final int inputFormatIndex, final int bitrate) {
        Log.e("NEWPlayer", "onDecoderInputFormatChanged");

        for (Listener listener : getListeners()) {
            listener.onDecoderInputFormatChanged(this, trackType, inputFormatIndex, bitrate);
        }
    }

    public void notifyPlayingAdChanged() {
        final boolean isPlayingAd = isPlayingAd();

        for (Listener listener : getListeners()) {
            listener.onPlayingAdChanged(this, isPlayingAd);
        }
    }

    public void notifyTracksChanged(final TrackGroupArray newTracks, final TrackSelectionArray trackSelections) {
        for (Listener listener : getListeners()) {
            listener.onTracksChanged(this, newTracks, trackSelections);
        }
    }

    public void notifyVideoSizeChanged(final int width, final int height, final int rotation, final float pixelWidthHeightRatio) {
        Log.e("NEWPlayer", "onVideoSizeChanged");

        for (Listener listener : getListeners()) {
            listener.onVideoSizeChanged(this, width, height, rotation, pixelWidthHeightRatio);
        }
    }

    protected void onPausing() {
        // NO OP
    }

    protected void onSeekTo(long position) {
        // NO OP
    }

    /**
     * The target is clamped only when duration is known. For example, with duration 10000 a seek
     * to 12000 becomes 10000, which takes the end path: pause, then handleEnded is posted.
     */
    public void seekTo(final long positionMs) {
        PlaybackState currentState = stateStack.current();

        long duration = currentState.duration;
        long position = positionMs;

        if (duration > 0) {
            if (position > duration) {
                position = duration;
            }
        }

        currentState.setPosition(position);
        currentState.setBufferedPosition(0);

        if (position == currentState.duration) {
            onSeekTo(position);
            pause();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleEnded();
                }
            });
        } else {
            onSeekTo(position);

            // seekPending is set by handleEnded or by updateProgress at the end of media, so
            // seeking back from the end clears it and starts play again.
            if (currentState.seekPending) {
                currentState.setSeekPending(false);
                play();
            }
        }
    }

    public boolean isSeekable() {
        return false;
    }

    public boolean isPlayingAd() {
        return false;
    }

    public boolean isMuted() {
        return false;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Releases first when asked, then pauses, which does nothing unless playing.
     */
    public final void stop(boolean releasePlayer) {
        if (releasePlayer) {
            releaseInternal();
        }

        pause();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * onOutputReady is posted, so listeners added before the handler runs are notified too.
     */
    public void setOutput(Output output) {
        this.output = output;

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : getListeners()) {
                    listener.onOutputReady(BasePlayer.this);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setVolume(boolean mute) {
        // NO OP
    }

    /**
     * The flag on the current snapshot changes at once, while onBufferingChanged is posted to the
     * handler.
     */
    protected void setBuffering(final boolean buffering) {
        stateStack.current().buffering = buffering;

        Log.e("NEWPlayer", "onBuffering: " + buffering);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : getListeners()) {
                    listener.onBufferingChanged(BasePlayer.this, buffering);
                }
            }
        });
    }


    protected List<Listener> getListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * When the position reaches or passes the total, it is pinned to the total and seekPending is
     * set. For example, total 8000 and position 8100 store 8000, and total 0 with position 0 also
     * counts as ended.
     */
    protected void updateProgress(final long total, final long position, final long buffered) {
        PlaybackState currentState = stateStack.current();

        if (total <= position) {
            currentState.setDuration(total);
            currentState.setPosition(total);
            currentState.setBufferedPosition(buffered);
            currentState.setSeekPending(true);
        } else {
            currentState.setDuration(total);
            currentState.setPosition(position);
            currentState.setBufferedPosition(buffered);
        }

        for (Listener listener : getListeners()) {
            listener.onProgressUpdated(this, currentState.duration, currentState.position, currentState.bufferedPosition);
        }
    }

    /**
     * A marker type with no methods; setOutput only stores it and notifies listeners.
     */
    public interface Output {

    }

    /**
     * Five callbacks have no default and must be implemented: onError, onOutputReady, onPaused,
     * onPlayed and onProgressUpdated.
     */
    public interface Listener {

        default void onBufferingChanged(BasePlayer player, boolean isBuffering) {
        }

        default void onDecoderInputFormatChanged(BasePlayer player, int trackType, int inputFormatIndex, int bitrate) {
        }

        default void onEnded(BasePlayer player) {
        }

        void onError(BasePlayer player, Throwable error);

        void onOutputReady(BasePlayer player);

        void onPaused(BasePlayer player);

        void onPlayed(BasePlayer player, long total, long position);

        default void onPlaybackComplete() {
        }

        default void onPlayingAdChanged(BasePlayer player, boolean isPlayingAd) {
        }

        void onProgressUpdated(BasePlayer player, long total, long position, long buffered);

        default void onRenderedFirstFrame(BasePlayer player) {
        }

        default void onTracksChanged(BasePlayer player, TrackGroupArray newTracks, TrackSelectionArray trackSelections) {
        }

        default void onVideoSizeChanged(BasePlayer player, int width, int height, int rotation, float pixelWidthHeightRatio) {
        }

    }

    /**
     * A duration of -1 means unknown; seekTo and handleEnded use the duration only when it is
     * above zero.
     */
    private static class PlaybackState {
        long bufferedPosition;
        long duration = -1;
        Throwable error;
        long position;

        boolean buffering;
        boolean firstFrameRendered;
        boolean hasError;
        boolean initialized;
        boolean needsFocusRecovery;
        boolean paused;
        boolean playing;
        boolean seekPending;

        /**
         * Copies just duration, position and the first-frame flag, so every other flag starts
         * false and bufferedPosition starts at 0.
         */
        PlaybackState copyBasics(PlaybackState state) {
            this.duration = state.duration;
            this.position = state.position;
            this.firstFrameRendered = state.firstFrameRendered;
            return this;
        }

        /**
         * A full field-by-field copy, used when a snapshot is pushed on top of the current one
         * rather than replacing it.
         */
        PlaybackState copyFrom(PlaybackState state) {
            this.duration = state.duration;
            this.position = state.position;
            this.bufferedPosition = state.bufferedPosition;
            this.initialized = state.initialized;
            this.playing = state.playing;
            this.paused = state.paused;
            this.buffering = state.buffering;
            this.seekPending = state.seekPending;
            this.needsFocusRecovery = state.needsFocusRecovery;
            this.hasError = state.hasError;
            this.error = state.error;
            this.firstFrameRendered = state.firstFrameRendered;
            return this;
        }

        PlaybackState markInitialized() {
            this.initialized = true;
            return this;
        }

        PlaybackState setBuffering(boolean b) {
            this.buffering = b;
            return this;
        }

        PlaybackState setBufferedPosition(long p) {
            this.bufferedPosition = p;
            return this;
        }

        PlaybackState setDuration(long v) {
            this.duration = v;
            return this;
        }

        /**
         * A non-null error clears playing and paused, while null only clears the error and leaves
         * both flags as they were.
         */
        PlaybackState setError(Throwable throwable) {
            this.error = throwable;
            this.hasError = throwable != null;

            if (this.hasError) {
                this.playing = false;
                this.paused = false;
            }
            return this;
        }

        PlaybackState setFirstFrameRendered(boolean b) {
            this.firstFrameRendered = b;
            return this;
        }

        PlaybackState setNeedsFocusRecovery(boolean b) {
            this.needsFocusRecovery = b;
            return this;
        }

        /**
         * Setting paused clears playing, and setPlaying below clears paused, so the two are never
         * both true through these setters.
         */
        PlaybackState setPaused(boolean b) {
            this.paused = b;

            if (this.paused) {
                this.playing = false;
            }
            return this;
        }

        PlaybackState setPlaying(boolean b) {
            this.playing = b;

            if (this.playing) {
                this.paused = false;
            }
            return this;
        }

        PlaybackState setPosition(long p) {
            this.position = p;
            return this;
        }

        PlaybackState setSeekPending(boolean b) {
            this.seekPending = b;
            return this;
        }
    }

    /**
     * Only pushed onto or cleared, never popped, so a pushed snapshot stays until the next clear.
     */
    private static class StateStack {
        private LinkedList<PlaybackState> states = new LinkedList<>();

        void clear() {
            states.clear();
        }

        /**
         * An empty stack gets a new snapshot marked initialized, which is pushed and returned.
         */
        PlaybackState current() {
            if (states.isEmpty()) {
                PlaybackState initialState = new PlaybackState();
                initialState.markInitialized();
                push(initialState);
                return initialState;
            }
            return states.getLast();
        }

        void push(PlaybackState playbackState) {
            states.add(playbackState);
        }
    }
}
