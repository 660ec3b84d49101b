/*
 * Keeps one shared registry that pairs each player with a context entry (an activity, a fragment
 * or the manager itself) carrying an active flag, and uses that flag to decide which players may
 * play. Activity lifecycle callbacks, fragment visibility calls and screen, headset and
 * noisy-audio broadcasts flip the flags and tell the affected players to lose or recover focus.
 * Non-seekable players live in playStack, where starting one stops the rest. Seekable players live
 * in waitingPlayers, where several may coexist but loading is trimmed. A context must be
 * registered before bindPlayer, and destroying it releases the players still bound to it.
 */
package com.mx.welvilor.player;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.PlayInfo;

import app.log.AppLogger;
import app.tracking.Tracker;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Manage multiple video players, and decide which player should be pause or start.
 * Provide players for viewers.
 */
public class PlayerManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static PlayerManager instance;
    private final IntentFilter receiverFilter;

    /**
     * A context and whether it is in the foreground. The same instance is stored in contextEntries
     * and as the value of every bound player in playerContexts, so flipping active here is seen
     * through both maps; contexts are matched by identity.
     */
    public static class ContextEntry {

        private Object context;
        private boolean active;

        public ContextEntry(Object context, boolean active) {
            this.context = context;
            this.active = active;
        }
    }

    /**
     * Collects arguments for createPlayer; build() goes through the shared manager, so the player
     * is bound to the activity or fragment given here.
     */
    public static class PlayerBuilder {

        private Context context;
        private BasePlayer.Output listener;
        private List<PlayInfo> playInfos;
        private Activity activity;
        private boolean startImmediately;
        private Fragment fragment;
        private boolean unsupported;

        public PlayerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public PlayerBuilder setListener(BasePlayer.Output listener) {
            this.listener = listener;
            return this;
        }

        public PlayerBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }


        public PlayerBuilder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }


        public PlayerBuilder setPlayInfos(List<PlayInfo> videoInfo) {
            this.playInfos = videoInfo;
            return this;
        }

        public PlayerBuilder setAutoStart(boolean auto) {
            return this;
        }

        /**
         * The cast is unchecked: createPlayer returns a VideoPlayer, so asking for a type it
         * cannot be cast to fails with ClassCastException at the caller.
         */
        public <T extends BasePlayer> T build() {
            return (T) PlayerManager.getInstance().createPlayer(this);
        }
    }

    /**
     * Maps each player to the context entry it was bound with; a player missing here counts as
     * unbound and is refused by startPlayer.
     */
    private Map<BasePlayer, ContextEntry> playerContexts = new HashMap<>();
    /**
     * Registered contexts keyed by the context object; activities are added inactive when created
     * and fragments active when registerFragment is called.
     */
    private Map<Object, ContextEntry> contextEntries = new HashMap<>();
    //Started players, the last one is on top
    private LinkedList<BasePlayer> playStack = new LinkedList<>();
    /**
     * Seekable players that were started, appended in start order; several can be here at once.
     */
    private LinkedList<BasePlayer> waitingPlayers = new LinkedList<>();
    /**
     * False while the screen is off or locked, as set by setForeground.
     */
    private boolean contextActive = true;
    private Application application;
    //On API 19 and below, contexts resumed while the app is not in the foreground wait here
    // and are resumed once the screen is on and the user is present.
    private List<WeakReference<Object>> pendingContexts = new LinkedList<>();

    // Default background cause handed to players when their context pauses.
    private boolean resumeOnFocus;
    /**
     * Number of currently resumed activities; a value of 0 at stop time means no activity is in
     * the foreground.
     */
    private int activityCount;
    /**
     * When true, players still bound to a context when it is destroyed are released, not only
     * dropped.
     */
    private boolean releaseLeaked = true;

    public PlayerManager(Application application) {
        this.application = application;
        // The manager and its class are registered as active contexts; setForeground pauses and
        // resumes the manager's own entry on screen changes.
        contextEntries.put(this, new ContextEntry(this, true));
        contextEntries.put(PlayerManager.class, new ContextEntry(PlayerManager.class, true));
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        receiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        receiverFilter.addAction(Intent.ACTION_USER_PRESENT);
        // One receiver handles headset, noisy-audio and screen state for the whole application.
        application.registerReceiver(headsetReceiver, receiverFilter);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Activities start inactive, and onActivityResumed makes them active.
                contextEntries.put(activity, new ContextEntry(activity, false));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityCount++;
                resumeContext(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityCount--;
                onContextPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // With no activity resumed, every player whose context is already inactive loses
                // focus without the background flag; null entries are reported and skipped.
                if (activityCount == 0) {
                    for (Map.Entry<BasePlayer, PlayerManager.ContextEntry> entry : playerContexts.entrySet()) {
                        ContextEntry contextEntry = entry.getValue();
                        if (contextEntry == null) {
                            Tracker.trackException(new IllegalStateException("Player context is null."));
                            continue;
                        }
                        if (contextEntry.active) {
                            continue;
                        }
                        entry.getKey().handleFocusLost(false);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying an activity drops its entry and releases any players still bound to
                // it.
                releaseContext(activity);
            }
        });
    }

    /**
     * The context must be registered: for an unknown one contextEntry is null and reading active
     * throws. A context that is already active is left alone, so repeated resumes do not recover
     * its players twice.
     */
    private void onContextResume(Object context) {
        Log.e("PlayerManager", "onContextResume");
        ContextEntry contextEntry = contextEntries.get(context);
        if (contextEntry.active) return;
        contextEntry.active = true;
        // Only the topmost stack player of this context is recovered, since only one stack player
        // plays at a time; every waiting player of the context is recovered after it.
        BasePlayer topPlayer = findTopPlayer(context);
        if (topPlayer != null) {
            topPlayer.recoverFocus();
        }
        // Matches are collected first, so waitingPlayers is no longer being iterated while
        // recoverFocus runs.
        List<BasePlayer> pendingPlayers = new LinkedList<>();
        for (BasePlayer player : waitingPlayers) {
            ContextEntry entry = playerContexts.get(player);
            if (entry != null && entry.context == context) {
                pendingPlayers.add(player);
            }
        }
        for (BasePlayer player : pendingPlayers) {
            player.recoverFocus();
        }
    }


    /**
     * On API 19 and below, a resume that arrives while the manager is inactive is queued by weak
     * reference and replayed by setForeground(true), so a queued activity that is destroyed can
     * still be garbage collected.
     */
    private void resumeContext(final Object context) {
        if (Build.VERSION.SDK_INT <= 19) {
            if (contextActive) {
                onContextResume(context);
            } else {
                pendingContexts.add(new WeakReference<>(context));
            }
        } else {
            onContextResume(context);
        }
    }

    private void onContextPause(Object context) {
        Log.e("PlayerManager", "onContextPause");
        // Pausing cancels any queued resume for the same context, so a later screen-on does not
        // resume it.
        Iterator<WeakReference<Object>> iterator = pendingContexts.iterator();
        while (iterator.hasNext()) {
            WeakReference<Object> next = iterator.next();
            if (next.get() == context) {
                iterator.remove();
            }
        }

        ContextEntry contextEntry = contextEntries.get(context);
        // As in onContextResume, the context must be registered. A context that is already
        // inactive is not paused twice.
        if (!contextEntry.active) return;


        // The setter's value is used unless the API 23-and-below check just below forces true.
        boolean backgroundCause = resumeOnFocus;
        if (Build.VERSION.SDK_INT <= 23) {
            /*
                On API 23 and below, pausing an activity, or a fragment whose activity
                is not resumed, counts as going to the background.
            */
            if (context instanceof Fragment) {
                ComponentActivity parent = ((Fragment) context).getActivity();
                if (parent == null || parent.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    backgroundCause = true;
                }

            } else if (context instanceof Activity) {
                backgroundCause = true;
            }
        }

        // Every player of this context in either list loses focus; players of other contexts are
        // untouched.
        contextEntry.active = false;
        for (BasePlayer player : playStack) {
            ContextEntry entry = playerContexts.get(player);
            if (entry != null && entry.context == context) {
                player.handleFocusLost(backgroundCause);
            }
        }
        for (BasePlayer player : waitingPlayers) {
            ContextEntry entry = playerContexts.get(player);
            if (entry != null && entry.context == context) {
                player.handleFocusLost(backgroundCause);
            }
        }
        // From API 24 on, fragments report their own pause. Below that, pausing an activity also
        // stops, as background, the players of every fragment whose getActivity() is this activity.
        if (Build.VERSION.SDK_INT > 23) return;
        /*
        Pause all sub-fragments of that activity while pause the activity.
         */
        if (!(context instanceof Activity)) return;
        // Walks all registered entries; the manager and class entries are not fragments and are
        // skipped.
        for (Map.Entry<Object, ContextEntry> entry : contextEntries.entrySet()) {
            ContextEntry playerContext = entry.getValue();
            if (playerContext.context instanceof Fragment) {
                Fragment fragment = (Fragment) playerContext.context;
                if (fragment.getActivity() != context) {
                    continue;
                }

                for (BasePlayer player : playStack) {
                    ContextEntry playEntry = playerContexts.get(player);
                    if (playEntry != null && playEntry.context == fragment) {
                        player.handleFocusLost(true);
                    }
                }
                for (BasePlayer player : waitingPlayers) {
                    ContextEntry playEntry = playerContexts.get(player);
                    if (playEntry != null && playEntry.context == fragment) {
                        player.handleFocusLost(true);
                    }
                }
            }
        }
    }


    /**
     * The activity callbacks do not report fragments, so the owner must call this to release the
     * fragment's players and drop its entry.
     */
    public void onFragmentDestroyed(Fragment fragment) {
        releaseContext(fragment);

    }

    private void releaseContext(Object context) {
        // Players of the context are unlinked from both lists and from playerContexts and reported
        // as possible leaks. They are released only after both loops finish, so release does not
        // run while a list is being walked.
        List<BasePlayer> pexPlayers = new LinkedList<>();
        Iterator<BasePlayer> iterator = playStack.iterator();
        while (iterator.hasNext()) {
            BasePlayer player = iterator.next();
            ContextEntry entry = playerContexts.get(player);
            if (entry != null && entry.context == context) {
                Log.e("PlayerManager", "player may leak." + player.hashCode());
                Tracker.trackException(new IllegalStateException("player may leak." + context.getClass().getSimpleName()));
                playerContexts.remove(player);
                iterator.remove();
                if (releaseLeaked) pexPlayers.add(player);
            }
        }
        Iterator<BasePlayer> waitingIterator = waitingPlayers.iterator();
        while (waitingIterator.hasNext()) {
            BasePlayer player = waitingIterator.next();
            ContextEntry entry = playerContexts.get(player);
            if (entry != null && entry.context == context) {
                playerContexts.remove(player);
                Log.e("PlayerManager", "player may leak." + player.hashCode());
                Tracker.trackException(new IllegalStateException("player may leak." + context.getClass().getSimpleName()));
                waitingIterator.remove();
                if (releaseLeaked) pexPlayers.add(player);
            }
        }
        for (BasePlayer pexPlayer : pexPlayers) {
            pexPlayer.release();
        }
        // Once the entry is removed, a pause or resume for this context would find no entry, so
        // owners must not report this context again.
        contextEntries.remove(context);
    }


    /**
     * Created on the first call with the application from BaseApp; later calls return the same
     * manager.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager(BaseApp.getApp());
        }
        return instance;
    }

    /**
     * Sets the background cause that onContextPause passes, except where its API 23-and-below
     * check forces true.
     */
    public void setResumeOnFocus(boolean has) {
        this.resumeOnFocus = has;
    }

    /**
     * Showing a fragment goes through resumeContext, so on API 19 and below the resume may be
     * queued while the screen is off; hiding it pauses at once.
     */
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        if (visible) {
            resumeContext(fragment);
        } else {
            onContextPause(fragment);
        }
    }

    /**
     * Fragments start active, unlike activities. Registering the same fragment again stores a new
     * entry, while players already bound keep the old one.
     */
    public void registerFragment(Fragment fragment) {
        contextEntries.put(fragment, new ContextEntry(fragment, true));
    }

    /**
     * Throws for a null or unregistered context; binding a player that is already bound replaces
     * its entry.
     */
    public void bindPlayer(BasePlayer player, Object context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        ContextEntry entry = contextEntries.get(context);
        if (entry == null) {
            throw new IllegalArgumentException("context bind is null.");
        }
        playerContexts.put(player, entry);
    }

    /**
     * Walks playStack from the last (top) element down and returns the first player bound to this
     * context, or null.
     */
    private BasePlayer findTopPlayer(Object context) {
        Iterator<BasePlayer> iterator = playStack.descendingIterator();
        while (iterator.hasNext()) {
            BasePlayer player = iterator.next();
            ContextEntry entry = playerContexts.get(player);
            if (entry != null && entry.context == context) {
                return player;
            }
        }
        return null;
    }


    /**
     * Unlinks the player from both lists and from its context without releasing it; an unknown
     * player is ignored.
     */
    public void removePlayer(BasePlayer basePlayer) {
        waitingPlayers.remove(basePlayer);
        playStack.remove(basePlayer);
        ContextEntry remove = playerContexts.remove(basePlayer);
    }

    /**
     * The activity wins when both are set; with neither, the player is left unbound and
     * startPlayer will refuse it.
     */
    private <T extends BasePlayer> T createPlayer(PlayerBuilder builder) {
        if (builder.unsupported) {
            throw new RuntimeException("Not implemented");
        }
        VideoPlayer player = new VideoPlayer(builder.context, new PlayerFactory());
        if (builder.activity != null) {
            bindPlayer(player, builder.activity);
        } else if (builder.fragment != null) {
            bindPlayer(player, builder.fragment);
        }
        player.setOutput(builder.listener);

        if (builder.startImmediately) {
            player.setPaused(true);
            player.setPrepared(true);
        }
        player.setPlayList(builder.playInfos);
        return (T) player;
    }


    /**
     * Pauses or resumes the manager's own entry. On API 19 and below, the change from inactive to
     * active also replays queued resumes whose contexts still exist, then clears the queue.
     */
    private void setForeground(boolean foreground) {
        boolean oldContextActive = contextActive;
        contextActive = foreground;
        if (foreground) {
            onContextResume(this);
        } else {
            onContextPause(this);
        }
        if (Build.VERSION.SDK_INT <= 19 && !oldContextActive && foreground) {
            for (WeakReference<Object> pendingContext : pendingContexts) {
                Object context = pendingContext.get();
                if (context != null) {
                    onContextResume(context);
                }
            }
            pendingContexts.clear();
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Broadcasts only adjust focus or foreground state; an empty action is ignored.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            AppLogger.logWarningTagged("PlayerManager", "onReceive action: " + action, new Object[0]);
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                //android.media.AUDIO_BECOMING_NOISY
                BasePlayer topPlayer = findForegroundPlayer();
                // Audio becoming noisy takes focus from the topmost player of an active context,
                // without the background flag.
                if (topPlayer != null) {
                    topPlayer.handleFocusLost(false);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // action: android.intent.action.HEADSET_PLUG , state: 1 or 0
                boolean isPlugInSignal = intent.getIntExtra("state", 0) == 1;
                // Only plugging in recovers the top foreground player; unplugging does nothing
                // here.
                if (isPlugInSignal) {
                    BasePlayer topPlayer = findForegroundPlayer();
                    if (topPlayer != null) {
                        topPlayer.recoverFocus();
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off makes the manager inactive by pausing its own entry.
                setForeground(false);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on counts only on API 19 and below, and only when the keyguard is not up;
                // otherwise the foreground state waits for USER_PRESENT.
                if (Build.VERSION.SDK_INT <= 19) {
                    KeyguardManager manager = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
                    boolean locked = manager != null && manager.inKeyguardRestrictedInputMode();
                    if (!locked) {
                        setForeground(true);
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                setForeground(true);
            }
        }
    };

    private void refresh() {
    }

    /**
     * Searches only playStack, from the top down, and returns the first player whose context is
     * active; unbound players are reported and skipped.
     */
    private BasePlayer findForegroundPlayer() {
        if (playStack.isEmpty()) return null;
        Iterator<BasePlayer> iterator = playStack.descendingIterator();
        while (iterator.hasNext()) {
            BasePlayer player = iterator.next();
            ContextEntry entry = playerContexts.get(player);
            if (entry == null) {
                Tracker.trackException(new IllegalStateException("Player context is null."));
                continue;
            }
            if (entry.active) {
                return player;
            }
        }
        return null;
    }


    /**
     * Removing and then appending keeps a single copy of the player and puts it on top.
     */
    private void moveToTop(BasePlayer player) {
        playStack.remove(player);
        playStack.add(player);
    }

    public boolean startPlayer(BasePlayer player) {
        //Release player can't be started.
        ContextEntry entry = playerContexts.get(player);
        // An unbound player, such as one that was removed or whose context was released, is
        // refused and reported.
        if (entry == null) {
            Tracker.trackException(new IllegalStateException("Player context is null."));
            return false;
        }
        // With the context in the background nothing plays. A non-seekable player becomes the
        // stack top, so findTopPlayer recovers it on resume. A seekable one moves to the end of
        // waitingPlayers for the same resume pass. Both cases return false.
        if (!entry.active) {
            Log.e("PlayerManager", "Start player when context is under background.");
            if (!player.isSeekable()) {
                moveToTop(player);
            } else {
                waitingPlayers.remove(player);
                waitingPlayers.add(player);
            }
            return false;
        }
        // Seekable path: the player is taken out of waitingPlayers and re-added at the end after
        // the others are handled, so it is never compared with itself.
        if (player.isSeekable()) {
            waitingPlayers.remove(player);
            ContextEntry topHardware = null;
            // For a player with video, other waiting players of the same context are stopped, and
            // waiting players of other contexts that are not playing lose focus as background.
            if (player.hasVideoTrack()) {
                topHardware = playerContexts.get(player);
            }
            Iterator<BasePlayer> iterator = waitingPlayers.iterator();
            while (iterator.hasNext()) {
                BasePlayer basePlayer = iterator.next();
                if (topHardware != null) {
                    ContextEntry value = playerContexts.get(basePlayer);
                    if (topHardware == value) {
                        basePlayer.stop(true);
                        continue;
                    }
                    if (!basePlayer.isPlaying()) {
                        basePlayer.handleFocusLost(true);
                    }
                } else {
                    basePlayer.isPlaying();
                }
            }
            player.setVolume(true);

            //With three or more loading players, release the one ranked last
            //by buffered percentage, players of active contexts ranked first.
            LinkedList<BasePlayer> loadingList = new LinkedList<>();
            for (BasePlayer basePlayer : waitingPlayers) {
                if (basePlayer.isLoading()) {
                    loadingList.add(basePlayer);
                }
            }
            // The new player is not yet back in waitingPlayers, so it does not count toward the
            // three.
            if (loadingList.size() >= 3) {
                Collections.sort(loadingList, new Comparator<BasePlayer>() {
                    @Override
                    public int compare(BasePlayer o1, BasePlayer o2) {
                        ContextEntry entry1 = playerContexts.get(o1);
                        ContextEntry entry2 = playerContexts.get(o2);
                        int percent1 = o1.getBufferedPercentage();
                        int percent2 = o2.getBufferedPercentage();
                        //Front player should keep loading state.
                        percent1 = entry1.active ? percent1 + 0xFFFF : percent1;
                        percent2 = entry2.active ? percent2 + 0xFFFF : percent2;
                        return percent2 - percent1;
                    }
                });
                BasePlayer last = loadingList.getLast();
                Log.e("PlayerManager","release :player.");
                last.handleFocusLost(true);
            }
            waitingPlayers.add(player);
            return true;
        }

        // Non-seekable path: starting the player that is already on top changes nothing.
        BasePlayer topPlayer = playStack.isEmpty() ? null : playStack.getLast();
        if (topPlayer == player) {
            refresh();
            return true;
        }
        // Every other stack player is stopped, with the flag set when the new player is not muted,
        // and then the new player is pushed on top.
        boolean needVolume = !player.isMuted();
        playStack.remove(player);
        for (BasePlayer basePlayer : playStack) {
            basePlayer.stop(needVolume);
        }

        playStack.add(player);
        // Then every seekable player gives way: those not playing lose focus as background, and
        // those playing are reset.
        Iterator<BasePlayer> waitingIterator = waitingPlayers.iterator();
        while (waitingIterator.hasNext()) {
            BasePlayer next = waitingIterator.next();
            if (!next.isPlaying()) {
                next.handleFocusLost(true);
            } else {
                next.reset();
            }
        }

        refresh();
        return true;
    }


}
