/*
 * Bridge handler for the JS call "copyToClipboard". It copies the page's "content" text to the
 * clipboard with a "tips" toast, then always reports code 0 to the callback.
 */
package app.jsbridge.clipboard;

import android.app.Activity;
import android.webkit.WebView;

import com.mx.welvilor.utils.ClipboardUtils;

import app.webbridge.ActivityHandler;
import app.webbridge.HandlerUtils;
import app.webbridge.JsBridge;

import org.json.JSONObject;

/**
 * [name:"copyToClipboard"]
 * <p>
 * 复制内容到剪切板
 */
public class CopyToClipboardHandler implements ActivityHandler {
  @Override
  public String getName() {
    return "copyToClipboard";
  }

  @Override
  public void handle(Activity activity, WebView webView, JSONObject params, String callback) {
    // optString yields an empty string for an absent key, so the copy still runs with no input.
    String content = params.optString("content");
    String tips = params.optString("tips");
    ClipboardUtils.INSTANCE.copyToClipboardWithToast(activity, content, tips);
    JsBridge.sendCallback(webView, getName(), callback, 0, null);
  }

  @Override
  public void destroy() {
    HandlerUtils.release(this);
  }
}
