/*
 * Bridge handler for "toast". It shows the "content" text as a toast, long when "lengthLong" is
 * true, and reports code 0. An empty or absent content shows nothing and sends code 1.
 */
package app.jsbridge.ui;

import android.app.Activity;
import android.webkit.WebView;

import com.mx.welvilor.utils.ToastUtils;

import app.webbridge.ActivityHandler;
import app.webbridge.HandlerUtils;
import app.webbridge.JsBridge;

import org.json.JSONObject;

/**
 * [name:"toast"]
 * <p>
 * Toast显示信息
 */
public class ToastHandler implements ActivityHandler {
  @Override
  public String getName() {
    return "toast";
  }

  @Override
  public void handle(Activity activity, WebView webView, JSONObject params, String callback) {
    String content = params.optString("content");
    // When the page leaves lengthLong out, it defaults to false, giving a short toast.
    boolean lengthLong = params.optBoolean("lengthLong", false);

    if (android.text.TextUtils.isEmpty(content)) {
      JsBridge.sendCallback(webView, getName(), callback, 1, null);
    } else {
      ToastUtils.showToast(content, lengthLong);
      JsBridge.sendCallback(webView, getName(), callback, 0, null);
    }

  }

  @Override
  public void destroy() {
    HandlerUtils.release(this);
  }
}
