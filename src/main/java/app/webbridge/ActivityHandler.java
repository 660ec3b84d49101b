package app.webbridge;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Asynchronous JS bridge API that answers through a callback.
 *
 */
public interface ActivityHandler extends BridgeHandler{

    /**
     * Record the result through JsBridge.sendCallback, which also clears this handler's pending
     * entry.
     */
    void handle(Activity activity, final WebView webView, JSONObject args, String callback);

    /**
     * Releases this handler.
     */
    void destroy();

}
