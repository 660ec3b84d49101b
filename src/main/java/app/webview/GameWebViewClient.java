/*
 * WebViewClient that logs page events and passes page start, finish and load errors to optional
 * listeners. Each callback is skipped while its listener is null. It also keeps every navigation
 * inside the same view.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.welvilor.utils.Logger;

import app.listener.PageEventListener;
import app.listener.UrlListener;

public class GameWebViewClient extends WebViewClient {

  /**
   * Both listeners are set after construction through setters and may remain null.
   */
  private UrlListener errorListener;
  private PageEventListener pageListener;

  public void setPageListener(PageEventListener pageListener) {
    this.pageListener = pageListener;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    Logger.debug("H5_Page", String.format("onPageFinished, url=%s", url));
    if (pageListener != null) {
      pageListener.onPageFinished(url);
    }
  }

  @Override
  public void onPageStarted(WebView view, final String url, Bitmap favicon) {
    Logger.debug("H5_Page", String.format("onPageStarted, url=%s", url));
    if (pageListener != null) {
      pageListener.onPageStarted(url);
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    Logger.debug("H5_Page", String.format("onReceivedError, code=%s, msg=%s, url=%s", errorCode, description, failingUrl));
    if (errorListener != null) {
      errorListener.onReceivedError(errorCode, description, failingUrl);
    }
  }


  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
    // Only logs the URL; the super call lets the WebView fetch the resource normally.
    Logger.debug("H5_Page", String.format("Intercept request url=%s", request.getUrl()));

    return super.shouldInterceptRequest(view, request);
  }


  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Logger.debug("H5_Page", String.format("shouldOverrideUrlLoading, url=%s", url));
    // Every URL, whatever its scheme, is loaded into this same view. Returning true stops the
    // WebView from handling it again.
    view.loadUrl(url);
    return true;
  }

  public void setErrorListener(UrlListener errorListener) {
    this.errorListener = errorListener;
  }
}
