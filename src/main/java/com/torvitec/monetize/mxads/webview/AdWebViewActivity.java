/*
 * start is the way in: it drops empty urls, tries the url as a VIEW intent when deep links are
 * enabled, and otherwise, or when no app takes it, launches this activity with the url as an
 * extra. onCreate then loads that extra into a plain WebView filling the screen.
 */
package com.torvitec.monetize.mxads.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens an ad's click-through url. With deep links enabled, a url an app can handle opens in that
 * app; otherwise it loads in this activity's WebView.
 */
public class AdWebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void start(Context context, String url, boolean enableDeepLink) {
        // A null or empty url starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (enableDeepLink) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this start from a context that is not an Activity.
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no installed app can handle the url, the exception is swallowed and the url
            // falls through to the WebView below.
            try {
                context.startActivity(view);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        Intent intent = new Intent(context, AdWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Setting a plain WebViewClient keeps links the user follows inside this WebView instead
        // of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
