/*
 * Bridge handler for "openBrowser". It hands the page's url to the system as a VIEW intent, so
 * another app opens it. It reports code 0 once the activity starts, and code 1 when the url is
 * empty or starting fails.
 */
package app.jsbridge.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.mx.welvilor.utils.Logger;

import app.webbridge.ActivityHandler;
import app.webbridge.HandlerUtils;
import app.webbridge.JsBridge;

import org.json.JSONObject;

/**
 * [name:"openBrowser"]
 * <p>
 * 使用浏览器打开URL页面
 */
public class OpenBrowserHandler implements ActivityHandler {
  @Override
  public String getName() {
    return "openBrowser";
  }

  @Override
  public void handle(Activity activity, WebView webView, JSONObject params, String callback) {
    String url = params.optString("url");
    if (android.text.TextUtils.isEmpty(url)) {
      JsBridge.sendCallback(webView, getName(), callback, 1, null);
    } else {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK opens the target in its own task instead of stacking it on this activity's
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);

        JsBridge.sendCallback(webView, getName(), callback, 0, null);
      } catch (Exception e) {
        Logger.warn("H5_Page", String.format("open browser for url[%s] error", url), e);
        JsBridge.sendCallback(webView, getName(), callback, 1, null);
      }
    }
  }

  @Override
  public void destroy() {
    HandlerUtils.release(this);
  }
}
