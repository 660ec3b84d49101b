/*
 * Tests the player singleton against a plain Robolectric Application. setUp writes PlayerManager's
 * static instance and BaseApp's static appContext by reflection, then builds a live Activity for
 * the players to bind to. One test drives a detail-page player over a small local file through
 * play, pause, loop mode and release. The other binds two players to one activity and checks that
 * starting the second pauses the first.
 */
package com.mx.welvilor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.PlayInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The app's PlayerManager is created for BaseApp; tests run on a plain Application.
        Field instance = PlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A new manager is installed before every test, so players bound in one test are not held
        // by the manager in the next.
        instance.set(null, new PlayerManager(RuntimeEnvironment.getApplication()));
        Field appContext = BaseApp.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume, giving a live activity to
        // bind players to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void detailPlayerPlaysPausesLoopsAndReleases() throws Exception {
        // The file holds 1024 zero bytes, not real video. The test checks the player's state flags
        // and the ExoPlayer settings, not decoded frames.
        File clip = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[1024]);
        }
        // As DetailFragment builds it.
        PlayerManager.PlayerBuilder builder = new PlayerManager.PlayerBuilder();
        builder.setPlayInfos(Collections.singletonList(new PlayInfo(clip.getAbsolutePath())));
        builder.setActivity(activity);
        builder.setContext(activity.getApplication());
        VideoPlayer player = builder.build();
        player.setPaused(true);
        player.setPrepared(false);

        player.play();
        // Idling the main looper runs any work that play() posted, so the ExoPlayer exists and
        // playWhenReady is set before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertNotNull(player.getExoPlayer());
        assertTrue(player.getExoPlayer().getPlayWhenReady());

        player.pause();
        assertTrue(player.isPaused());
        assertFalse(player.getExoPlayer().getPlayWhenReady());

        player.play();
        assertTrue(player.isPlaying());
        player.setPlayWhenReady(true);
        // The detail player is expected to loop its single item, which is REPEAT_MODE_ONE.
        assertEquals(Player.REPEAT_MODE_ONE, player.getExoPlayer().getRepeatMode());

        player.release();
        assertNull(player.getExoPlayer());
        // A released player is no longer held, so it cannot start again.
        assertFalse(PlayerManager.getInstance().startPlayer(player));
    }

    @Test
    public void startingAPlayerStopsTheOtherOneOfTheStack() {
        PlayerManager manager = PlayerManager.getInstance();
        BasePlayer first = new BasePlayer();
        BasePlayer second = new BasePlayer();
        // Both players are bound to the same activity, and the test expects only one of them to
        // play at a time.
        manager.bindPlayer(first, activity);
        manager.bindPlayer(second, activity);

        first.play();
        second.play();

        assertFalse(first.isPlaying());
        // The first player is expected to end paused, not merely not playing.
        assertTrue(first.isPaused());
        assertTrue(second.isPlaying());
    }
}
