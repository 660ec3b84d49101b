/*
 * Hosts a web page in a web view under a title bar that has back, reload and cash controls.
 * onCreate checks that the intent carries a network URL, builds the views, registers the JsBridge
 * handlers and then loads the URL. Because the start helpers use single-top and clear-top flags, a
 * later launch arrives in onNewIntent, which loads only a different URL. Web view client callbacks
 * drive the progress bar, title and error view, while ClientBridge lets page scripts update the
 * cash label and run bridge actions. finish releases all JsBridge state, and onDestroy tears down
 * the web view.
 */
package com.mx.welvilor.h5;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.LoginHelper;
import com.mx.welvilor.activity.BaseActivity;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.cash.activity.CashCenterActivity;
import com.mx.welvilor.cash.bind.FormatUtils;
import com.mx.welvilor.fromstack.From;
import com.mx.welvilor.fromstack.FromFactory;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.h5.bridge.InviteShareBridge;
import com.mx.welvilor.h5.bridge.LoginBridge;
import com.mx.welvilor.h5.bridge.WatchToEarnBridge;
import com.mx.welvilor.h5.bridge.WatchedRewardBridge;
import com.mx.welvilor.listener.LoginCallbackAdapter;
import com.mx.welvilor.listener.ThrottledClickListener;
import com.mx.welvilor.network.NetworkStateWatcher;
import com.mx.welvilor.utils.DeviceRisk;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ToastUtils;
import com.mx.welvilor.utils.UserUtils;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.next.innovation.takatak.lite.R;

import app.webbridge.JsBridge;
import app.jsbridge.network.RequestHandler;
import app.listener.ListenerHelper;
import app.listener.PageEventListener;
import app.listener.UrlListener;
import app.webview.GameWebView;
import app.webview.GameWebViewClient;

import org.json.JSONObject;

public class H5PageActivity extends BaseActivity implements View.OnClickListener,
        PageEventListener, UrlListener {

    private GameWebView webView;
    private FrameLayout containerLayout;
    private TextView titleView;
    private TextView cashView;
    private ProgressBar progressBar;
    private TextView errorView;
    private ImageView reloadButton;
    /**
     * Created lazily when a reload from the button starts, and set back to null when a page
     * finishes, so each such reload builds a fresh animator.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * The URL last loaded from an intent. onNewIntent compares against it to skip duplicates, and
     * reloadPage falls back to it when the web view has no URL yet.
     */
    private String url;

    @Override
    public boolean shouldOverrideUrl(String url) {
        return ListenerHelper.shouldBlock(this, url);
    }

    /**
     * Back first walks the web view's own history and closes the activity only once there is
     * nothing left to go back to.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Resets the bridge, then registers the request handler together with the four other action
     * handlers. The request handler is built from the server and params that DeviceParams holds at
     * this moment.
     */
    private void initH5Sdk() {
        JsBridge.initBridge();
        JsBridge.register(new RequestHandler(DeviceParams.getInstance().getServer(),
                                             DeviceParams.getInstance().getParams()),
                          new LoginBridge(),
                          new InviteShareBridge(),
                          new WatchToEarnBridge(),
                          new WatchedRewardBridge()
        );
    }

    /**
     * Every clickable control uses a ThrottledClickListener wrapping this activity, so onClick
     * dispatches by view id. The web view is created in code and is added to the container only
     * after the clientBridge object and the load, page and error listeners are attached.
     */
    @SuppressLint("JavascriptInterface")
    private void initViews() {
        reloadButton = findViewById(R.id.btn_reload);
        titleView = findViewById(R.id.tv_title);
        cashView = findViewById(R.id.tv_cash);
        errorView = findViewById(R.id.tv_error);
        progressBar = findViewById(R.id.progress_bar);
        containerLayout = findViewById(R.id.web_container);

        reloadButton.setOnClickListener(new ThrottledClickListener(this));
        cashView.setOnClickListener(new ThrottledClickListener(this));
        errorView.setOnClickListener(new ThrottledClickListener(this));
        findViewById(R.id.btn_back).setOnClickListener(new ThrottledClickListener(this));

        webView = new GameWebView(this);
        webView.setOnLoadListener(this);
        webView.addJavascriptInterface(new ClientBridge(this, webView), "clientBridge");

        GameWebViewClient webViewClient = new GameWebViewClient();
        webViewClient.setPageListener(this);
        webViewClient.setErrorListener(this);
        webView.setWebViewClient(webViewClient);

        containerLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns false while the spin is already running, which reloadPage uses to ignore repeated
     * reload taps. Otherwise it starts an endless linear 360-degree turn of the button every 500
     * ms.
     */
    private boolean startReloadAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            return false;
        }
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(reloadButton, View.ROTATION, 0f, 360f);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setDuration(500);
        }
        rotateAnimator.start();
        return true;
    }

    /**
     * Cancels and drops the animator, then turns the button back to 0 degrees over 10 ms so it
     * does not stay at the angle where it stopped.
     */
    private void stopReloadAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (reloadButton != null) {
            reloadButton.animate().rotation(0).setDuration(10).start();
        }
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return true;
    }

    /**
     * Logged-in users go straight to the cash center, and everyone else sees a login prompt whose
     * tip text depends on the from_invite extra. On login success, the request handler is
     * registered again with the device params current at that point. The page is then reloaded and
     * the cash center opens.
     */
    private void openCashCenter() {
        if (UserManager.isLogin()) {
            CashCenterActivity.start(this, "h5Page", getFromStack());
        } else {
            boolean fromInvite = getIntent() != null
                    && getIntent().getBooleanExtra("from_invite", false);
            String loginTipsText =
                    fromInvite ? getString(R.string.login_to_warn_cash) : getString(R.string.login_for_all_feature);
            LoginHelper.startLogin(
                    this, getSupportFragmentManager(), "login", loginTipsText, 28, "walletClick", new LoginCallbackAdapter() {
                        @Override
                        public void onSucceed(UserInfo userInfo) {
                            JsBridge.register(new RequestHandler(DeviceParams.getInstance().getServer(),
                                                                 DeviceParams.getInstance().getParams()));
                            if (webView != null) {
                                webView.reload();
                            }
                            CashCenterActivity.start(H5PageActivity.this, "h5Page", getFromStack());
                        }
                    },
                    getFromStack()
            );
        }
    }

    /**
     * The source is tagged with the path of the intent URI, or with an empty string when there is
     * no intent or no data.
     */
    @Override
    public From getFrom() {
        Intent intent = getIntent();
        Uri uri = intent != null ? intent.getData() : null;
        return FromFactory.h5Page(uri != null ? uri.getPath() : "");
    }

    @Override
    protected View getPaddedView() {
        return findViewById(R.id.title_bar_layout);
    }

    /**
     * The reload button reloads with the spin animation, while tapping the error view reloads
     * without it.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_back) {
            goBackOrFinish();
        } else if (viewId == R.id.btn_reload) {
            reloadPage(true);
        } else if (viewId == R.id.tv_cash) {
            openCashCenter();
        } else if (viewId == R.id.tv_error) {
            reloadPage(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_page);

        Intent intent = getIntent();
        Uri intentUri = intent.getData();
        String urlString = intentUri != null ? intentUri.toString() : null;
        // Anything but an http or https URI closes the activity before any view or bridge setup
        // happens.
        if (intentUri == null || !URLUtil.isNetworkUrl(urlString)) {
            finish();
            return;
        }

        initViews();
        initH5Sdk();

        loadIntentUrl(urlString, intent);
    }

    @Override
    public void onTitleChanged(String title) {
        // A title that is itself a valid URL is replaced by null, which clears the title bar
        // instead of showing the address.
        String pageTitle = URLUtil.isValidUrl(title) ? null : title;
        titleView.setText(pageTitle);
    }

    @Override
    protected void onDestroy() {
        // The web view is detached, stripped of its bridge and history, and destroyed. Any
        // throwable during teardown is only logged, so the rest of destruction still completes.
        super.onDestroy();
        try {
            containerLayout.removeView(webView);
            webView.removeJavascriptInterface("clientBridge");
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
            Logger.error("H5_Page", "h5 page onDestroy error", e);
        }
        Logger.debug("H5_Page", "h5 page onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri intentUri = intent.getData();
        String urlString = intentUri != null ? intentUri.toString() : null;
        // A new intent replaces the current one and loads only when it carries a network URL
        // different from the last one loaded. The same URL leaves the page as it is.
        if (intentUri != null && URLUtil.isNetworkUrl(urlString) && !TextUtils.equals(url, urlString)) {
            setIntent(intent);
            loadIntentUrl(urlString, intent);
        }
    }

    @Override
    public void finish() {
        // JsBridge state is released whenever the activity finishes, including the early exit from
        // onCreate.
        super.finish();
        JsBridge.releaseAll();
    }

    @Override
    public void onPageStarted(String url) {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to JsBridge first, and the default handling runs only when the
        // bridge reports that it did not handle them.
        if (!JsBridge.dispatchPermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // For invite launches, the cash balance is refreshed from the server config each time the
        // activity resumes. A response without a cash key leaves the label unchanged.
        if (intent != null && intent.getBooleanExtra("from_invite", false)) {
            WelvilorApi.getConfig(new BaseResultHandler<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null && jsonObject.has("cash")) {
                        updateCash(jsonObject.optInt("cash"));
                    }
                }
            });
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Page completion ends the reload spin started by the reload button.
        stopReloadAnimation();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        // At 100 the bar hides even if onPageFinished has not arrived yet.
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The URL is stored before loading so that reloadPage can retry it. The cash label and styled
     * title bar appear only for invite launches while cash is enabled and the user is not blocked.
     * A non-empty title extra takes precedence over the loading placeholder. With no network, the
     * page is not requested, and the error view replaces the web container; tapping it calls
     * reloadPage.
     */
    private void loadIntentUrl(String urlString, Intent intent) {
        url = urlString;
        if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
            titleView.setText(intent.getStringExtra("title"));
        }

        if (intent.getBooleanExtra("from_invite", false) && AppConfig.isCashOpen()
                && !UserUtils.isUserBlocked()) {
            findViewById(R.id.title_bar_layout).setBackgroundResource(R.drawable.h5_title_bar_bg);
            cashView.setVisibility(View.VISIBLE);
        } else {
            cashView.setVisibility(View.GONE);
        }

        if (NetworkStateWatcher.isNetworkAvailable(this)) {
            if (TextUtils.isEmpty(titleView.getText())) {
                titleView.setText(R.string.loading);
            }
            webView.loadUrl(urlString);
        } else {
            errorView.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Only host lookup, connect and timeout failures switch to the error view, and other error
        // codes leave the page showing.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT) {
            errorView.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no network, only a toast is shown. When needAnim is set and the spin is already
     * running, the call returns, so rapid reload taps do not stack reloads. A web view that has
     * never loaded a URL, as after an offline start, loads the stored url instead of calling
     * reload.
     */
    private void reloadPage(boolean needAnim) {
        if (!NetworkStateWatcher.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.no_internet);
            return;
        }

        if (needAnim && !startReloadAnimation()) {
            return;
        }

        errorView.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(webView.getUrl())) {
            if (TextUtils.isEmpty(titleView.getText())) {
                titleView.setText(R.string.loading);
            }
            webView.loadUrl(url);
        } else {
            webView.reload();
        }
    }

    public void updateCash(int cash) {
        if (cashView == null) {
            return;
        }
        // Negative balances are shown as 0, so -5 becomes 0 before formatting. The null check
        // above covers calls that arrive before the views exist.
        cash = cash < 0 ? 0 : cash;
        cashView.setText(FormatUtils.formatCount(cash));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to JsBridge after the default handling.
        JsBridge.dispatchActivityResult(requestCode, resultCode, data);
    }

    public static void start(Activity activity, String url, String title, FromStack fromStack) {
        // Plain starts never count as invite launches, so they skip the risk and block checks.
        H5PageActivity.startWithInvite(activity, url, title, false, fromStack);
    }

    public static void startWithInvite(
            Activity activity, String url, String title,
            boolean fromInvite, FromStack fromStack) {
        // A null activity or a non-network URL is ignored. Invite launches are dropped silently
        // when DeviceRisk reports any risk flag, and with a toast when the user is blocked.
        if (activity != null && URLUtil.isNetworkUrl(url)) {
            if (fromInvite && DeviceRisk.getRiskFlags(BaseApp.getAppContext()) != 0) {
                return;
            }
            if (fromInvite && UserUtils.isUserBlocked()) {
                ToastUtils.showToast(R.string.user_blocked_tips);
                return;
            }
            Intent intent = new Intent(activity, H5PageActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("title", title);
            intent.putExtra("from_invite", fromInvite);
            // With single-top plus clear-top, an existing instance in the task is brought to the
            // top and receives the URL through onNewIntent instead of a second page being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            FromStack.putToIntent(intent, fromStack);
            activity.startActivity(intent);
        }
    }
}
