/*
 * Methods exposed to page JavaScript as the "mxgame" object; each logs its arguments and forwards
 * to the owning GameActivity, running on the WebView's bridge thread rather than the UI thread.
 */
package com.torvitec.h5.game;

import android.webkit.JavascriptInterface;

import com.mx.welvilor.utils.Logger;

public class GameJsInterface {
    private GameActivity activity;

    public GameJsInterface(GameActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String gameInfo() {
        String info = activity.getGameInfo();
        Logger.debug("H5_Game", String.format("gameInfo() info=%s", info));
        return info;
    }

    @JavascriptInterface
    public long currentTime() {
        return activity.getCurrentTime();
    }

    @JavascriptInterface
    public void gameStart() {
        Logger.debug("H5_Game", "gameStart()");
        activity.markGameStarted();
    }

    /**
     * Moves the activity to OVER and closes it; the result string is only logged.
     */
    @JavascriptInterface
    public void gameOver(String result) {
        Logger.debug("H5_Game", String.format("gameOver() result=%s", result));
        activity.finishGame(result);
    }

    @JavascriptInterface
    public void track(String eventName, String params) {
        Logger.debug("H5_Game", String.format("track() eventName=%s, params=%s", eventName, params));
        activity.trackEvent(eventName, params);
    }
}
