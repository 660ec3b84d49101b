/*
 * WebView subclass that configures itself on construction and forwards page events to listeners
 * set from outside. init removes three named JavaScript interfaces and may switch off
 * accessibility on one Android release. It then applies fixed WebSettings and installs a chrome
 * client that passes progress, title and error console messages on. destroy detaches both clients,
 * clears a static field on old releases and restores any accessibility state it changed before the
 * base teardown.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.welvilor.utils.Logger;

import app.listener.PageEventListener;
import app.listener.UrlListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GameWebView extends WebView {

  /**
   * Both listeners are read inside the chrome client callbacks and may stay null; each use checks
   * first.
   */
  private PageEventListener loadListener;
  private UrlListener errorListener;
  /**
   * Stays null until disableAccessibilityIfNeeded turns accessibility off, then holds true.
   */
  private Boolean originAccessibilityEnabled;

  public GameWebView(Context context) {
    super(context);
    init(context);
  }

  private void releaseConfigCallback() {
    // Below KITKAT only, this sets the static sConfigCallback field of the hidden BrowserFrame
    // class to null by reflection. Any failure is only logged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      try {
        Field field = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
        if (field != null) {
          field.setAccessible(true);
          field.set(null, null);
        }
      } catch (Throwable e) {
        Logger.error("H5_Page", "GameWebView releaseConfigCallback exception", e);
      }
    }
  }

  private void removeUnsafeJsInterfaces() {
    try {
      // getMethod finds removeJavascriptInterface by reflection, and the three names are removed
      // in turn. A failure, such as the method being absent, is only logged and skips the rest.
      Method removeJsInterface = this.getClass().getMethod("removeJavascriptInterface", String.class);
      if (removeJsInterface != null) {
        removeJsInterface.invoke(this, "searchBoxJavaBridge_");
        removeJsInterface.invoke(this, "accessibility");
        removeJsInterface.invoke(this, "accessibilityTraversal");
      }
    } catch (Throwable e) {
      Logger.error("H5_Page", "GameWebView removeJavascriptInterface exception", e);
    }

  }

  private void restoreAccessibility() {
    // Does nothing unless disableAccessibilityIfNeeded changed the state. Because only true is
    // ever stored, destroy never turns on accessibility that was off before.
    if (originAccessibilityEnabled != null) {
      setAccessibilityEnabled(originAccessibilityEnabled);
    }
  }

  private void setAccessibilityEnabled(boolean enabled) {
    try {
      final AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
      // setAccessibilityState is a hidden method reached by reflection. If it is missing, the
      // error is logged and the state is left unchanged.
      final Method setStateMethod = accessibilityManager.getClass().getDeclaredMethod("setAccessibilityState", boolean.class);
      setStateMethod.setAccessible(true);
      setStateMethod.invoke(accessibilityManager, enabled);
      setStateMethod.setAccessible(false);

    } catch (Throwable e) {
      Logger.error("H5_Page", "GameWebView setAccessibilityEnabled exception", e);
    }
  }


  @Override
  public void destroy() {
    // Both clients are cleared first, so later callbacks no longer reach the listeners. A throw at
    // any step is logged and skips the remaining steps.
    try {
      setWebViewClient(null);
      setWebChromeClient(null);
      releaseConfigCallback();
      restoreAccessibility();
      super.destroy();
    } catch (Throwable e) {
      Logger.error("H5_Page", "GameWebView destroy exception", e);
    }
  }

  public void setOnErrorListener(UrlListener errorListener) {
    this.errorListener = errorListener;
  }

  public void setOnLoadListener(PageEventListener loadListener) {
    this.loadListener = loadListener;
  }

  @Override
  public void setOverScrollMode(int mode) {
    try {
      // If the base call throws because the WebView provider failed to load, classifyError returns
      // true and the view is destroyed. Any other throwable is rethrown.
      super.setOverScrollMode(mode);
    } catch (Throwable e) {
      Pair<Boolean, String> result = classifyError(e);
      boolean webviewError = result.first;
      if (webviewError) {
        destroy();
      } else {
        throw e;
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void init(Context context) {
    disableAccessibilityIfNeeded();
    removeUnsafeJsInterfaces();
    setBackgroundColor(Color.BLACK);
    WebSettings settings = getSettings();
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setSupportMultipleWindows(false);
    settings.setAppCacheEnabled(true);
    settings.setAppCacheMaxSize(10 * 1024 * 1024L);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setJavaScriptEnabled(true);
    settings.setGeolocationEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setSavePassword(false);
    settings.setAllowFileAccess(false);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);
    setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String sourceId = consoleMessage.sourceId();
        int lineNumber = consoleMessage.lineNumber();
        String msg = consoleMessage.message();

        // Messages containing "error" in any case, such as "Uncaught TypeError", go to
        // errorListener. Returning false lets the default console handling run too.
        boolean handled = false;
        Logger.debug("H5_Page", String.format("sourceID=%s, lineNumber=%s, message=%s", sourceId, lineNumber, msg));

        if (!TextUtils.isEmpty(msg)) {
          if (msg.toLowerCase().contains("error")) {
            if (errorListener != null) {
              handled = errorListener.shouldOverrideUrl(msg);
            }
          }
        }
        return handled;
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        Logger.debug("H5_Page", String.format("webview load progress=%s", newProgress));
        if (loadListener != null) {
          loadListener.onProgressChanged(newProgress);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        Logger.debug("H5_Page", String.format("webview received title=%s", title));
        if (loadListener != null) {
          loadListener.onTitleChanged(title);
        }
      }

    });
  }

  private boolean isAccessibilityServiceEnabled() {
    AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    if (accessibilityManager != null) {
      return accessibilityManager.isEnabled();
    }
    return false;
  }

  private void disableAccessibilityIfNeeded() {
    // This acts only on JELLY_BEAN_MR1 and only once. If accessibility is on, it records that and
    // turns it off.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return;
    }

    if (originAccessibilityEnabled == null && isAccessibilityServiceEnabled()) {
      originAccessibilityEnabled = true;
      setAccessibilityEnabled(false);
    }
  }

  public static Pair<Boolean, String> classifyError(Throwable throwable) {
    // The cause's text is preferred over the throwable's own. If the stack trace matches any of
    // three WebView load failures, the cause is prefixed with "WebView load failed, " and first is
    // true.
    String cause = throwable.getCause() == null ? throwable.toString() : throwable.getCause().toString();
    String stackTrace = Log.getStackTraceString(throwable);
    boolean error = false;
    if (stackTrace.contains("android.content.pm.PackageManager$NameNotFoundException")
        || stackTrace.contains("java.lang.RuntimeException: Cannot load WebView")
        || stackTrace.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
      Logger.error("H5_Page", "isWebViewPackageException" + throwable.getMessage());
      cause = "WebView load failed, " + cause;
      error = true;
    }

    return new Pair<>(error, cause);
  }
}
