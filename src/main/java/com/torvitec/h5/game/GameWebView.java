/*
 * Game WebView that removes the "mxgame" bridge before the base class destroys it, logging rather
 * than throwing any failure.
 */
package com.torvitec.h5.game;

import android.content.Context;

import com.mx.welvilor.utils.Logger;

public class GameWebView extends app.webview.GameWebView {

    public GameWebView(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        try {
            this.removeJavascriptInterface("mxgame");
            super.destroy();
        } catch (Throwable t) {
            Logger.error("H5_Game", "GameWebView destroy exception", t);
        }
    }
}
