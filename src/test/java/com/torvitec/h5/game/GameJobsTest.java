/*
 * Drives the game centre against TestBackend. It opens GameCentreActivity from a plain activity
 * and waits for its list to fill. It then plays a landscape game, checking the WebView's URL, the
 * "mxgame" JavaScript interface, the bound host service and the finish after game over. A last
 * test starts H5Service and binds a Messenger to it. Work that completes off the main thread is
 * waited for by await, which polls and runs the main looper between polls.
 */
package com.torvitec.h5.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.activity.GameCentreActivity;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.module.H5Game;
import com.next.innovation.takatak.lite.R;
import com.torvitec.h5.remote.HostService;
import com.torvitec.h5.service.H5Service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game centre's list from the stand-in backend, a game played from it (the
 * orientation's activity, the page's mxgame calls, the host service), and H5Service.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Polls up to 400 times, 25 ms apart, which is about 10 seconds. It returns quietly on
     * timeout, so the caller's next assertion is what reports the failure. Each pass idles the
     * main looper so that posted callbacks can run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private GameCentreActivity openGameCentre() throws Exception {
        TestBackend.url();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records an intent on home; the shadow's next started activity is replayed
        // into a real GameCentreActivity.
        GameCentreActivity.Companion.start(home, null);
        GameCentreActivity centre = Robolectric.buildActivity(GameCentreActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        await(() -> games(list).size() > 0);
        return centre;
    }

    /**
     * Keeps only the H5Game items of the adapter, in list order, and skips any other row types.
     */
    private static List<H5Game> games(RecyclerView list) {
        List<H5Game> games = new ArrayList<>();
        for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            if (item instanceof H5Game) {
                games.add((H5Game) item);
            }
        }
        return games;
    }

    @Test
    public void gameCentreListsTheBackendsGames() throws Exception {
        RecyclerView list = openGameCentre().findViewById(R.id.recycler_view);

        List<String> names = new ArrayList<>();
        for (H5Game game : games(list)) {
            names.add(game.name + " " + game.orientation);
        }
        // Each entry is the name and orientation; Car Dash, with orientation 1, is the game the
        // landscape test opens.
        assertEquals("[Block Drop 0, Car Dash 1, Word Hunt 0]", names.toString());
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.empty_tv).getVisibility());
    }

    @Test
    public void landscapeGamePlaysThroughItsMxgameInterface() throws Exception {
        // the game's host service as the system would bind it
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly, and its binder is registered as the answer to any bind
        // to HostService, so the game's bind succeeds in the test.
        HostService host = Robolectric.buildService(HostService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostService.class),
                host.onBind(new Intent(app, HostService.class)));
        GameCentreActivity centre = openGameCentre();
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        // The RecyclerView creates view holders only after layout; without it,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 1 is Car Dash, the game with orientation 1, which must open the landscape
        // activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent play = shadowOf(centre).getNextStartedActivity();
        assertEquals(H5LinkGameLandscapeActivity.class.getName(), play.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(H5LinkGameLandscapeActivity.class, play).setup().get();
        WebView webView = findWebView(game);
        // The loaded page ends in the clicked game's id followed by ".html".
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/games/" + games(list).get(1).id + ".html"));

        GameJsInterface mxgame = (GameJsInterface) shadowOf(webView).getJavascriptInterface("mxgame");
        JSONObject info = new JSONObject(mxgame.gameInfo());
        assertEquals("Car Dash", info.getString("game_name"));
        // The time reported by the interface must not be earlier than the start_time in the game
        // info.
        assertTrue(mxgame.currentTime() >= info.getLong("start_time"));

        // At least one service connection exists once the game activity is set up, which is the
        // bind to HostService registered above.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() > 0);

        // After gameStart, the back key must be consumed (onKeyDown returns true). The later
        // gameOver must lead to the activity finishing once the main looper runs.
        mxgame.gameStart();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        mxgame.track("level_up", "{\"level\":2}");
        mxgame.gameOver("{\"score\":120}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    /**
     * Looks only at the direct children of the content view's first child and returns null when
     * none of them is a WebView.
     */
    private static WebView findWebView(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void h5ServiceStartsAndBindsAMessenger() {
        Application app = RuntimeEnvironment.getApplication();
        H5Service.startH5Service(app);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(H5Service.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        H5Service service = Robolectric.buildService(H5Service.class, started).create().startCommand(0, 1).get();
        assertNotNull(new Messenger(service.onBind(started)));
    }
}
