package app.webbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import app.jsbridge.clipboard.CopyToClipboardHandler;
import app.jsbridge.ui.CloseHandler;
import app.jsbridge.ui.OpenBrowserHandler;
import app.jsbridge.ui.ToastHandler;

import com.mx.welvilor.utils.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS bridge entry: registers the JS APIs and dispatches calls to them.
 *
 */
public class JsBridge {

    /**
     * Keyed by handler name. Concurrent maps let calls from other threads read while the registry
     * changes.
     */
    private static final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<String, BridgeHandler>();
    /**
     * Async handlers still awaiting a result, one per API name. A second call on the same name
     * reuses the entry.
     */
    private static final Map<String, ActivityHandler> pendingHandlers = new ConcurrentHashMap<String, ActivityHandler>();

    /**
     * initBridge
     */
    public static void initBridge() {
        // Re-init starts from an empty registry, and pending handlers are destroyed first.
        releaseAll();

        // A later handler with the same name replaces the earlier one.
        register(new ToastHandler(),
                new CopyToClipboardHandler(),
                new CloseHandler(),
                new OpenBrowserHandler());
    }

    /**
     * Releases all pending handlers and clears the registry.
     */
    public static void releaseAll () {
        for (Iterator<Map.Entry<String,ActivityHandler>> it = pendingHandlers.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, ActivityHandler> entry = it.next();
            entry.getValue().destroy();
            // Removed through the iterator while walking, so no entry stays behind after destroy.
            it.remove();
        }

        handlers.clear();
    }

    /**
     * Registration of one or more handler or Cover
     *
     * @param newHandlers handler
     */
    public static void register(BridgeHandler... newHandlers) {
        // A null or empty argument list does nothing.
        if (null == newHandlers || newHandlers.length == 0) {
            return;
        }


        for (BridgeHandler handler : newHandlers) {

            registerHandler(handlers, handler);
        }

        return ;
    }

    /**
     * Asynchronous call from JS; the result is passed to the callback function.
     *
     * @param activity    Current activity
     * @param webView     current web view
     * @param apiName     JS commands interface name
     * @param params      Requested data as a JSON string
     * @param callback    name of the JS callback function
     */
    public static void invoke(final Activity activity, final WebView webView, final String apiName, final String params, final String callback) {
        JSONObject jsonObject;
        try {
            // Empty or malformed params become an empty object, so handlers never get null args.
            if (!TextUtils.isEmpty(params)) {
                jsonObject = new JSONObject(params);
            } else {
                jsonObject = new JSONObject();
            }
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }

        // "canUse" is answered here with errCode 0, so a handler registered under that name is
        // never reached.
        if ("canUse".equals(apiName)) {
            sendCallback(webView, apiName, callback, 0, markCanUse(jsonObject));
            return;
        }
        BridgeHandler handler = handlers.get(apiName);

        if (handler instanceof ActivityHandler) {
            // This must come before handle: a handler that calls sendCallback synchronously then
            // removes its own entry, rather than leaving a stale one.
            pendingHandlers.put(apiName, (ActivityHandler)handler);
            ((ActivityHandler)handler).handle(activity, webView, jsonObject, callback);
        } else {
            // An unknown name, or a handler that is only synchronous, gets errCode 4.
            sendCallback(webView, apiName, callback, 4, null);
        }
    }

    /**
     * Synchronous call from JS; returns the result JSON as a string.
     */
    public static String invokeSync(final Activity activity, final WebView webView, final String apiName, final String params) {
        JSONObject jsonObject;
        String result = null;
        try {
            if (!TextUtils.isEmpty(params)) {
                jsonObject = new JSONObject(params);
            } else {
                jsonObject = new JSONObject();
            }
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }

        if ("canUse".equals(apiName)) {
            result = buildResult(0, markCanUse(jsonObject)).toString();
            return result;
        }

        BridgeHandler handler = handlers.get(apiName);

        if (handler instanceof SyncHandler) {
            result = ((SyncHandler) handler).handleSync(activity, webView, jsonObject);
        } else {
            // Non-sync handlers and unknown names return errCode 4 in the same wrapper.
            result = buildResult(4, null).toString();
        }

        return result;
    }

    /**
     * Passes a permission request result to the pending handlers that accept it.
     */
    public static boolean dispatchPermissionResult(int requestCode, String[] permissions,int[] grantResults) {
        boolean isUsed = false;

        for (Iterator<Map.Entry<String,ActivityHandler>> it = pendingHandlers.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, ActivityHandler> entry = it.next();
            ActivityHandler activityHandler = entry.getValue();
            if (activityHandler instanceof PermissionHandler) {
                // The first handler returning true wins and stays pending, unlike
                // dispatchActivityResult. If none accept, the result is false.
                isUsed = ((PermissionHandler) activityHandler).onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (isUsed) {
                    return true;
                }
            }
        }

        return isUsed;
    }

    /**
     * Passes an activity result to the pending handlers.
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     * @return true if a handler consumed the result
     */
    public static boolean dispatchActivityResult (int requestCode, int resultCode, Intent data) {
        boolean isUsed = false;

        for (Iterator<Map.Entry<String,ActivityHandler>> it = pendingHandlers.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, ActivityHandler> entry = it.next();
            ActivityHandler activityHandler = entry.getValue();
            if (activityHandler instanceof BaseActivityHandler) {
                // Only BaseActivityHandler subclasses see results. The one that consumes a result
                // is removed from pending.
                isUsed = ((BaseActivityHandler) activityHandler).handleActivityResult( requestCode,  resultCode,  data);
                if (isUsed) {
                    it.remove();
                    return true;
                }
            }
        }
        return isUsed;
    }

    /**
     * Callback to WebView,
     * If the callbackId is empty or not a function name, nothing is sent.
     *
     * @param webView   webView.
     * @param callbackId callbackId.
     * @param data      Return data.
     */
    public static void sendCallback(WebView webView, String apiName, String callbackId, int errCode, JSONObject data) {
        // The pending entry is cleared even when no script is sent.
        pendingHandlers.remove(apiName);
        // Only dotted identifiers pass, so nothing else can enter the script text: "app.done"
        // passes, while "a..b" and "1x" fail.
        if (!TextUtils.isEmpty(callbackId) && isCallbackName(callbackId)) {
            // Example: "app.done", 0, null gives javascript:app.done({"errCode":0,"result":{}});
            String js = String.format("javascript:%s(%s);", callbackId, buildResult(errCode, data));
            Logger.debug("H5_Page", "callback js=" + js);
            evaluateScript(webView, js);
        }
    }

    /**
     * Builds the JSON passed back to JS.
     *
     * @param errCode error code
     * @param result  data
     * @return JSONObject
     */
    public static JSONObject buildResult(int errCode, JSONObject result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", errCode);
            // A null result becomes {}, so JS always finds both keys.
            jsonObject.put("result", result != null ? result : new JSONObject());
        } catch (Exception e) {

        }
        return jsonObject;
    }



    public static void evaluateScript(final WebView webView, final String evaluate) {

        if (null == webView || TextUtils.isEmpty(evaluate)) {
            return ;
        }

        // KitKat and later run the script directly; older versions load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(evaluate, null);
            return ;
        }
        webView.loadUrl(evaluate);
        return ;

    }

    private static boolean isCallbackName(String name) {
        // The -1 limit keeps trailing empty parts, so "a." fails; an empty name yields one empty
        // part and fails.
        for (String part : name.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JSONObject markCanUse(JSONObject jsonObject) {
        // A missing apiName reads as "", which is never registered, so canUse comes back false.
        String apiName = jsonObject.optString("apiName");
        try {
            // Writes into the caller's object and returns that same object.
            jsonObject.put("canUse", handlers.containsKey(apiName));
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    private static void registerHandler(Map<String, BridgeHandler> registry, BridgeHandler handler) {
        // A handler with an empty name is skipped silently; a null handler throws here.
        if (TextUtils.isEmpty(handler.getName())) {

            return ;
        }

        registry.put(handler.getName(), handler);
        return ;
    }
}
