/*
 * Bridge handler for "close". It finishes the hosting activity, ignores params and sends no
 * callback to the page.
 */
package app.jsbridge.ui;

import android.app.Activity;
import android.webkit.WebView;

import app.webbridge.ActivityHandler;
import app.webbridge.HandlerUtils;

import org.json.JSONObject;

/**
 * [name:"close"]
 * <p>
 * 关闭当前页面
 */
public class CloseHandler implements ActivityHandler {
  @Override
  public String getName() {
    return "close";
  }

  @Override
  public void handle(Activity activity, WebView view, JSONObject params, String callback) {
    activity.finish();
  }


  @Override
  public void destroy() {
    HandlerUtils.release(this);
  }
}
