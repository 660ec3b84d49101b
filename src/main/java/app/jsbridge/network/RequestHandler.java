/*
 * Bridge handler for the JS call "request". It resolves the page's relative url against a base URL
 * fixed at construction and lays per-call headers over default headers. It then runs the request
 * as an HttpRequestTask on the network executor. The callback gets code 0 with the task's JSON, or
 * code 1 with an empty object when the url is missing or the task yields null.
 */
package app.jsbridge.network;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ThreadPools;

import app.webbridge.ActivityHandler;
import app.webbridge.HandlerUtils;
import app.webbridge.JsBridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * [name:"request"]
 * <p>
 * 发起网络请求
 */
public class RequestHandler implements ActivityHandler {

  private final String baseUrl;
  private final Map<String, String> defaultHeaders;

  public RequestHandler(String baseUrl, Map<String, String> headers) {
    this.baseUrl = baseUrl;

    // Defaults are copied, so later changes to the caller's map don't reach this handler.
    if (headers == null || headers.isEmpty()) {
      defaultHeaders = new HashMap<>();
    } else {
      defaultHeaders = new HashMap<>(headers);
    }
  }

  @Override
  public String getName() {
    return "request";
  }

  @Override
  public void handle(Activity activity, WebView webView, JSONObject params, String callback) {
    String path = params.optString("url");
    String method = params.optString("method");
    String header = params.optString("header");
    String data = params.optString("body");

    if (android.text.TextUtils.isEmpty(path)) {
      JsBridge.sendCallback(webView, getName(), callback, 1, new JSONObject());
    } else {
      // appendEncodedPath adds the path as given, without re-encoding it. For example, a base
      // ending in /api with path v1/user gives …/api/v1/user.
      String url = Uri.parse(baseUrl)
          .buildUpon()
          .appendEncodedPath(path)
          .build()
          .toString();

      // Each call works on its own copy, so page headers never leak into the shared defaults. The
      // "header" value must be a JSON object string, and entries with an empty key or value are
      // skipped. A parse failure is only logged, and the request then goes out with the defaults
      // alone.
      Map<String, String> importHeaders = new HashMap<>(defaultHeaders);
      if (!android.text.TextUtils.isEmpty(header)) {
        try {
          JSONObject headers = new JSONObject(header);
          Iterator<String> iterator = headers.keys();
          while (iterator.hasNext()) {
            String key = iterator.next();
            String value = headers.optString(key);
            if (!android.text.TextUtils.isEmpty(key) && !android.text.TextUtils.isEmpty(value)) {
              importHeaders.put(key, value);
            }
          }
        } catch (Exception e) {
          Logger.debug("H5_Page", "request api parse header exception", e);
        }
      }

      new HttpRequestTask(url, method, importHeaders, data,
          result -> {
            if (result != null) {
              JsBridge.sendCallback(webView, getName(), callback, 0, result);
            } else {
              JsBridge.sendCallback(webView, getName(), callback, 1, new JSONObject());
            }
          }).executeOnExecutor(ThreadPools.getNetworkExecutor());
    }
  }

  @Override
  public void destroy() {
    HandlerUtils.release(this);
  }
}
