package app.webbridge;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Synchronous JS bridge API that returns its result directly.
 *
 */
public interface SyncHandler extends BridgeHandler{

    /**
     * The returned string goes to JS as is, without the errCode wrapper.
     */
    String handleSync(Activity activity, final WebView webView, JSONObject args);

}
