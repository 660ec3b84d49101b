/*
 * Hosts a full-screen WebView that runs one H5 game at a time and bridges it to the rest of the
 * app. launch stamps the game with server time, a monotonic clock reading and the user id, then
 * starts the landscape or portrait subclass. onCreate binds HostServiceConnection, reads the game
 * back from the intent and loads its URL. The page calls back through GameJsInterface, which moves
 * state from INIT to PLAYING to OVER; OVER closes the screen. Page analytics events are tagged
 * with the game and forwarded over the service connection.
 */
package com.torvitec.h5.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.module.H5Game;
import com.mx.welvilor.utils.EventTracker;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.view.circularprogress.CircularProgressView;
import com.torvitec.h5.remote.HostServiceConnection;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import org.json.JSONObject;

import app.listener.PageEventListener;

public class GameActivity extends AppCompatActivity implements PageEventListener {
    /**
     * Lifecycle of the current game; only PLAYING changes behaviour, by swallowing the back key.
     */
    private static final int STATE_INIT = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_OVER = 3;

    /**
     * Does nothing for a null activity or game, or a URL that isn't http or https, so no start
     * event is tracked for those.
     */
    public static void launch(Activity activity, H5Game game, String source) {
        if (activity == null || game == null) {
            return;
        }
        if (!URLUtil.isNetworkUrl(game.url)) {
            return;
        }
        // The stamps are written onto the game before it goes into the intent, so the started
        // activity receives them with it.
        game.startTime = HttpClient.getServerTime();
        game.elapsedRealtime = SystemClock.elapsedRealtime();
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo != null) {
            game.userId = userInfo.getId();
        }
        Class gameActivity = game.isLandscape() ? H5LinkGameLandscapeActivity.class :
                H5LinkGamePortraitActivity.class;
        Intent intent = new Intent(activity, gameActivity);
        intent.putExtra("game", game);
        // With SINGLE_TOP and CLEAR_TOP, relaunching while the same subclass is on top delivers
        // the new game to onNewIntent instead of creating a second screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        EventTracker.INSTANCE.trackGameStart(game.id, game.name, source);
    }

    private GameWebView webView;
    private CircularProgressView progressBar;
    private FrameLayout rootLayout;
    private HostServiceConnection connection;
    private H5Game game;
    /**
     * Volatile because the JavaScript bridge writes it off the UI thread while onKeyDown reads it
     * on the UI thread.
     */
    private volatile int state;

    public long getCurrentTime() {
        return game.getCurrentTime();
    }

    public String getGameInfo() {
        return game.toJson();
    }

    public void markGameStarted() {
        state = STATE_PLAYING;
    }

    /**
     * Null or unparseable params fall back to an empty object, then gameID and gameName are added,
     * replacing page keys of the same name; "{\"score\":5}" becomes an object with score, gameID
     * and gameName.
     */
    public void trackEvent(String eventName, String params) {
        JSONObject paramObj = null;
        try {
            paramObj = new JSONObject(params);
        } catch (Exception ignored) {
        }
        if (paramObj == null) {
            paramObj = new JSONObject();
        }
        if (game != null) {
            try {
                paramObj.put("gameID", game.id);
                paramObj.put("gameName", game.name);
            } catch (Exception ignored) {
            }
        }
        connection.trackEvent(eventName, paramObj.toString());
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onPageStarted(String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        if (progress >= 100) {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the JavaScript bridge thread, so finish is posted to the UI thread; result is
     * not used here.
     */
    public void finishGame(String result) {
        state = STATE_OVER;
        runOnUiThread(this::finish);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = STATE_INIT;
        connection = new HostServiceConnection(this);
        connection.bindHostService();
        rootLayout = new FrameLayout(this);
        // On API 19 and later NO_HIDE_DESCENDANTS also hides the WebView subtree from
        // accessibility services; older releases set NO on the root only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        rootLayout.setAccessibilityDelegate(new GameAccessibilityDelegate());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        setupWebView(rootLayout);
        setContentView(rootLayout);
        // Same network-URL check as launch; a null game or bad URL closes the screen without
        // loading anything.
        game = getIntent().getParcelableExtra("game");
        if (game == null || !URLUtil.isNetworkUrl(game.url)) {
            finish();
        } else {
            webView.loadUrl(game.url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding also unregisters the app-wide lifecycle callbacks, so resume and stop signals
        // end with this screen.
        connection.unbindHostService();
        try {
            // The view is detached before destroy; any teardown failure is logged rather than
            // thrown out of onDestroy.
            rootLayout.removeView(webView);
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable t) {
            Logger.error("H5_Game", "game onDestroy error", t);
        }
        Logger.debug("H5_Game", "game onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while PLAYING; in INIT or OVER it falls through to the default,
        // which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (state == STATE_PLAYING) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        H5Game newGame = intent.getParcelableExtra("game");
        if (newGame != null && URLUtil.isNetworkUrl(newGame.url)) {
            // An equal game is ignored, so relaunching it keeps the running page; a different one
            // resets state to INIT and replaces the intent so getIntent matches the loaded game.
            if (!newGame.equals(game)) {
                game = newGame;
                state = STATE_INIT;
                setIntent(intent);
                webView.stopLoading();
                webView.loadUrl(game.url);
                webView.clearHistory();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils2.hideSystemUi(this);
    }

    /**
     * Builds the WebView filling the root and a 25 dp white indeterminate spinner centred over it;
     * the load callbacks hide the spinner once progress reaches 100 or the page finishes.
     */
    private void setupWebView(FrameLayout rootLayout) {
        webView = new GameWebView(this);
        webView.setOnLoadListener(this);
        webView.setKeepScreenOn(true);
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        webView.setAccessibilityDelegate(new GameAccessibilityDelegate());
        webView.setWebViewClient(new GameWebViewClient());
        // The name "mxgame" must match the one GameWebView.destroy removes and the object the page
        // script calls.
        webView.addJavascriptInterface(new GameJsInterface(this), "mxgame");
        rootLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new CircularProgressView(this);
        progressBar.setColor(Color.WHITE);
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ScreenUtils2.dpToPx(25.0F), ScreenUtils2.dpToPx(25.0F));
        frameLayoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(progressBar, frameLayoutParams);
    }
}
