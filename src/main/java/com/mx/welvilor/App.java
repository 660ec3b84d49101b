/*
 * Application class that starts the app's services from onCreate. In the main process only, it
 * sets up logging, A/B testing, analytics, ads, login request signing, remote config,
 * network-change events and the other trackers, in a fixed order; other processes only get their
 * own WebView data directory suffix. The instance is stored in attachBaseContext, so the static
 * getApp() works before onCreate runs. The class also registers itself as the HTTP client's
 * unauthorized listener, so a rejected session ends in logout(true). The memory callbacks trim the
 * Glide cache and save viewed ids once the UI is hidden.
 */
package com.mx.welvilor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;

import com.google.android.exoplayer2.ext.dav1d.Dav1dUtilLibrary;
import com.mx.ad.AdSdkInitializer;
import com.mx.welvilor.abtest.ABTest;
import com.mx.welvilor.abtest.LanguagePopup;
import com.mx.welvilor.abtest.Strategy;
import com.mx.welvilor.activity.SplashActivity;
import com.mx.welvilor.ad.AdEventTracker;
import com.mx.welvilor.ad.AdParamsProvider;
import com.mx.welvilor.analytics.Analytics;
import com.mx.welvilor.analytics.AppStartTracker;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.api.UnauthorizedListener;
import com.mx.welvilor.api.ViewCountManager;
import com.mx.welvilor.tracking.AppsFlyerTracker;
import com.mx.welvilor.exception.GuardException;
import com.mx.welvilor.fcm.AnalyticsTracker;
import com.mx.welvilor.fcm.InstallReferrerHelper;
import com.mx.welvilor.fcm.NotificationsHelper;
import com.mx.welvilor.network.NetworkEvent;
import com.mx.welvilor.network.NetworkMonitor;
import com.mx.welvilor.player.PlayerManager;
import com.mx.welvilor.utils.AdConfigListener;
import com.mx.welvilor.utils.AdConfigProvider;
import com.mx.welvilor.utils.ApiUrls;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.CollectionUtils;
import com.mx.welvilor.utils.ProcessUtils;
import com.mx.welvilor.utils.RequestSigner;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.utils.UserUtils;
import com.mx.welvilor.utils.TopActivityTracker;
import com.torvitec.login.open.LoginInitializer;
import com.torvitec.login.open.UserManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import app.network.NetworkApi;
import app.tracking.Tracker;
import app.tracking.tracker.BaseTracker;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class App extends BaseApp implements UnauthorizedListener {
    private TopActivityTracker topActivityTracker;
    private NetworkMonitor networkMonitor;
    /**
     * Set in attachBaseContext. This field is separate from BaseApp.instance, and App.getApp()
     * hides BaseApp.getApp(); both point at the same object once the context is attached.
     */
    private static App appInstance;

    /**
     * Public, mutable and static, so every caller in the process appends to the same buffer;
     * StringBuffer's methods are synchronized.
     */
    public static StringBuffer buffer = new StringBuffer();

    /**
     * Returns at once when no user is logged in, so after the first logout further unauthorized
     * callbacks don't reopen the splash screen. Otherwise it logs out, passes the stored id with
     * true to the notifications helper and, if showLogin is set, restarts at SplashActivity.
     */
    public static void logout(boolean showLogin) {
        if (!UserManager.isLogin()) {
            return;
        }
        UserManager.logout(getAppContext());

        String cleverTapUserId = SharedPrefUtils.getString(App.getApp(), "clever_tap_new_id");
        NotificationsHelper.onChannelChanged(cleverTapUserId, true);

        if (showLogin) {
            Intent intent = new Intent(getAppContext(), SplashActivity.class);
            // NEW_TASK is required when starting an activity from an application context;
            // CLEAR_TASK with it drops the existing back stack, so Back can't return to screens
            // from the old session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getAppContext().startActivity(intent);
        }
    }

    public static App getApp() {
        return appInstance;
    }

    private void initAbTest() {
        // A two-dimensional array with a single row: every LanguagePopup value forms the only
        // strategy group given to ABTest.
        Strategy[][] strategies = {LanguagePopup.values()};
        ABTest.getInstance().init(this, strategies);
    }

    private void placeholder() {

    }

    private void initAds() {
        AdSdkInitializer.initialize(
                this,
                true,
                new AdEventTracker(this),
                new AdParamsProvider(),
                new AdConfigProvider(),
                new AdConfigListener(this)
        );
    }

    private void initConfigListener() {
        // The remote config is fetched asynchronously. updateConfig is reached on both outcomes:
        // the body on success, null on any error.
        HttpClient.getAsync(ApiUrls.CONFIG_URL, String.class, new BaseResultHandler<String>() {
            @Override
            public void onSuccess(String data) {
                AppConfig.updateConfig(data);
            }

            @Override
            public void onError(int error, String msg) {
                AppConfig.updateConfig(null);
            }
        });
    }

    private void initLogger() {
        // A log adapter is added only when app logging or online debug is on; with neither, no
        // adapter is added. Hiding thread info and using a method count of 0 reduce each entry to
        // the message.
        if (DeviceParams.getInstance().isAppLogEnabled() || DeviceParams.getInstance().isOnlineDebug()) {
            PrettyFormatStrategy.Builder builder = PrettyFormatStrategy.newBuilder();
            builder.showThreadInfo(false);
            builder.methodCount(0);
            FormatStrategy formatStrategy = builder.build();
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        }
    }

    private void initLogin() {
        // The login library is given a NetworkApi that signs each outgoing request with the server
        // public key and checks and decrypts the matching response.
        LoginInitializer.initialize(getApplicationContext(), new NetworkApi() {
            // Signing state from the last buildRequest, kept so that sendRequest can check the
            // response against it. This relies on buildRequest running before sendRequest for each
            // request.
            private RequestSigner.SignedRequest signedRequest;

            @Override
            public NetworkApi.RequestSpec buildRequest(String url, String method, Map<String, String> params, String body) {
                String publicKey = DeviceParams.getInstance().getServerPublicKey();
                signedRequest = RequestSigner.buildSignedRequest(url, method,
                        params, body, publicKey);
                return new NetworkApi.RequestSpec(signedRequest.getParams(), signedRequest.getBody(), signedRequest.getKey());
            }

            @Override
            public Response sendRequest(Response source, String path) throws IOException {
                // A GuardException is reported to the tracker and rethrown wrapped in IOException,
                // the only checked exception sendRequest may throw, so the caller handles it as an
                // I/O failure.
                try {
                    return RequestSigner.verifyAndDecryptResponse(source, signedRequest);
                } catch (GuardException exception) {
                    Tracker.trackException(exception);
                    throw new IOException(exception);
                }
            }
        });
        // Runs after the login library is initialized, because the refresh goes through it.
        UserUtils.refreshUserInfo(null);
    }

    private void initNetworkMonitor() {
        // Each connectivity change is wrapped with both its old and new state and posted on the
        // default EventBus, where subscribers receive it. Monitoring begins only with start().
        networkMonitor = new NetworkMonitor(this, (oldState, newState) -> {
            NetworkEvent networkEvent = new NetworkEvent(oldState, newState);
            EventBus.getDefault().post(networkEvent);
        });

        networkMonitor.start();

    }

    private void initAnalytics() {
        // Registers a supplier of common event parameters: the A/B test parameters, plus the UTM
        // source, medium and campaign (each added through putIfValid), then the id added by
        // withClevertapId.
        Analytics.init(this, context -> {
            Map<String, Object> map = ABTest.getInstance().getTrackParams();
            map = CollectionUtils.putIfValid(map, "utmSource", WelvilorAnalyticsLogger.INSTANCE.getUtmSource());
            map = CollectionUtils.putIfValid(map, "utmMedium", WelvilorAnalyticsLogger.INSTANCE.getUtmMedium());
            map = CollectionUtils.putIfValid(map, "utmCampaign", WelvilorAnalyticsLogger.INSTANCE.getUtmCampaign());
            return AnalyticsTracker.getInstance().withClevertapId(map);
        }, DeviceParams.getInstance().isOnlineDebug());

        // The SDK itself starts 3000 ms later. new Handler() uses the current thread's looper,
        // which is the main one in onCreate. Both endpoints are the event server base with a path
        // appended directly, so the base must end with a slash; the builder from createConfig() is
        // passed as the config.
        new Handler().postDelayed(() -> {
            BaseTracker.Builder config = createConfig();
            Analytics.initSdk(this,
                    false,
                    DeviceParams.getInstance().getEventServer() + "v1/app/client/records",
                    DeviceParams.getInstance().getEventServer() + "v1/app/client/realtime/records",
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCerP7ljXBw2jHFNE/x4rpmd7i+5DmIJfYSNacsLrVPi/4ZVgOPe+C4hk3wIkHZ6ggPOU9sUAiW+1t+ZqGThZ9/XQfoF3Y8HQyqBRDOIpdia8bzUiNtl39DDDk7JYk52TU5AFUZgKKcujlqhaqUve9aiUGSm0ILiWBi9Egt2pSjXQIDAQAB",
                    config);
        }, 3000L);


    }

    /**
     * Catching Throwable also covers Errors raised while loading native libraries. The failure is
     * only tracked, so startup continues without this decoder.
     */
    private void initDecoder() {
        try {
            Dav1dUtilLibrary.load(this);
        } catch (Throwable throwable) {
            Tracker.trackException(throwable);
        }
    }

    /**
     * Returns null here, and that null is what initSdk receives as its config; subclasses can
     * override this method because it is protected.
     */
    protected BaseTracker.Builder createConfig() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super runs BaseApp's version first, which installs MultiDex and sets BaseApp.instance;
        // only then is this class's instance set.
        super.attachBaseContext(base);
        appInstance = this;
    }

    /**
     * Called from onCreate after BaseApp.onCreate has stored the app context. The unauthorized
     * listener is set before the login and config requests go out, so an unauthorized result from
     * those early requests already leads to logout. The logger is set up first, so any later step
     * that logs is printed.
     */
    protected void initialize() {
        if (ProcessUtils.isMainProcess()) {
            HttpClient.setUnauthorizedListener(this);
            initLogger();
            initAbTest();
            initAnalytics();
            initAds();
            initLogin();
            placeholder();

            initConfigListener();

            initNetworkMonitor();

            AppsFlyerTracker.getInstance().init();

            topActivityTracker = new TopActivityTracker();

            // The return value is discarded; the call is made only so the singleton is created
            // during startup.
            PlayerManager.getInstance();

            AppStartTracker.markAppStart();
            AnalyticsTracker.getInstance().onInit(App.getApp());

            NotificationsHelper.refreshState();

            initDecoder();

            InstallReferrerHelper.INSTANCE.start(this);
        } else {
            // From Android P, processes in one app may not share a WebView data directory; a
            // suffix from the process name gives each non-main process its own directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(ProcessUtils.getCurrentProcessName());
            }
        }
        // Runs in every process: WebView remote debugging is turned on only when the installed
        // build is marked debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    public TopActivityTracker getTopActivityTracker() {
        return topActivityTracker;
    }

    public void clearTasks() {
        // Finishes and removes every task that getAppTasks lists for this app; the null check
        // covers a missing service.
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                appTask.finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideApp.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Any Throwable from Glide is ignored, so a trimming failure never propagates out of the
        // system callback.
        try {
            GlideApp.get(this).onTrimMemory(level);
        } catch (Throwable ignore) {

        }
        // TRIM_MEMORY_UI_HIDDEN means the app's UI has just left the screen; viewed ids are saved
        // at that point.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ViewCountManager.INSTANCE.saveViewedIds();
        }
    }

    @Override
    public void onUnauthorized() {
        // Invoked by HttpClient after the registration in initialize(); true makes logout reopen
        // the splash screen on a cleared task.
        logout(true);
    }
}
