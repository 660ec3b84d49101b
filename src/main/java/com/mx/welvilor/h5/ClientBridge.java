/*
 * Exposes native actions to page JavaScript through methods the page can call on the injected
 * object. Most of them hand an action name and up to two string arguments to invoke, which runs
 * JsBridge on the main thread, so the handlers registered with JsBridge decide what each action
 * does. watchedReward instead asks JsBridge synchronously for a string result. track and
 * balanceChanged are handled here directly without going through JsBridge.
 */
package com.mx.welvilor.h5;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.analytics.AnalyticsEvent;
import com.mx.welvilor.utils.Logger;

import app.webbridge.JsBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ClientBridge {

    private final H5PageActivity activity;
    private final WebView webView;

    public ClientBridge(H5PageActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
        invoke("close", null, null);
    }

    @JavascriptInterface
    public void track(String event, String params) {
        // Events with an empty name are dropped. params must be a JSON object string, and only
        // entries whose key and string value are both non-empty are kept. For example,
        // {"a":"1","b":""} yields just a=1.
        Logger.debug("H5_Page", String.format("track event=%s, params=%s", event, params));
        if (TextUtils.isEmpty(event)) {
            return;
        }

        Map<String, Object> eventParams = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(params)) {
                JSONObject paramsJson = new JSONObject(params);
                Iterator<String> keys = paramsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = paramsJson.optString(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        eventParams.put(key, value);
                    }
                }
            }
        } catch (Exception ignored) { }

        AnalyticsEvent e = AnalyticsEvent.create(event);
        e.withParams(eventParams);
        e.send();
    }

    @JavascriptInterface
    public String watchedReward() {
        // The answer from JsBridge goes straight back to the calling script, on the thread the
        // script called from.
        return invokeSync("watchedReward", null);
    }

    @JavascriptInterface
    public void inviteShare(String url, String channel) {
        invoke("inviteShare", url, channel);
    }

    @JavascriptInterface
    public void copyToClipboard(String text) {
        invoke("copyToClipboard", text, null);
    }

    @JavascriptInterface
    public void toast(String text) {
        invoke("toast", text, null);
    }

    @JavascriptInterface
    public void balanceChanged(int balance) {
        // JavaScript interface calls arrive off the UI thread, so the cash label update is posted
        // to the main thread.
        BaseApp.runOnMain(() -> activity.updateCash(balance));
    }

    @JavascriptInterface
    public void watchToEarn() {
        invoke("watchToEarn", null, null);
    }

    @JavascriptInterface
    public void openBrowser(String url, String callback) {
        invoke("openBrowser", url, callback);
    }

    @JavascriptInterface
    public void request(String request, String callback) {
        invoke("request", request, callback);
    }

    @JavascriptInterface
    public void login(String params, String callback) {
        invoke("login", params, callback);
    }

    @JavascriptInterface
    public String invokeSync(String action, String params) {
        return JsBridge.invokeSync(activity, webView, action, params);
    }

    @JavascriptInterface
    public void invoke(String action, String params, String callback) {
        // Posted to the main thread because JsBridge gets the WebView, which Android only allows
        // to be used on the UI thread. The script gets control back before the action runs.
        BaseApp.runOnMain(() -> JsBridge.invoke(activity, webView, action, params, callback));
    }
}
