/*
 * Keeps the game page in place by handing any http or https link it navigates to over to an
 * external app.
 */
package com.torvitec.h5.game;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.mx.welvilor.utils.Logger;

public class GameWebViewClient extends app.webview.GameWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("H5_Game", String.format("shouldOverrideUrlLoading, url=%s", url));
        // Returning true stops the WebView loading the link, even when no app can open it and the
        // error is only logged; other schemes return false and load here.
        if (URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                Logger.debug("H5_Game", "shouldOverrideUrlLoading open browser exception", e);
            }
            return true;
        }
        return false;
    }
}
