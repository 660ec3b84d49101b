/*
 * Splash screen that counts the launch, starts ad setup and, after a 500 ms delay, routes either
 * to the home screen or to the web-link router. A deep link is read from the "dp" extra, or from
 * "wzrk_dl" when "dp" is empty. A launch that only brings an existing task to the front, and that
 * carries no deep link, finishes at once. The delay runs through a Handler that holds the activity
 * weakly, and onDestroy clears its pending messages.
 */
package com.mx.welvilor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.mx.welvilor.ad.AdConfig;
import com.mx.welvilor.ad.AdRetryController;
import com.mx.welvilor.ad.AppOpenAdManager;
import com.mx.welvilor.tracking.WebLinksRouterActivity;
import com.mx.welvilor.fromstack.FromFactory;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.rating.RatingManager;
import com.torvitec.monetize.AdManager;
import com.next.innovation.takatak.lite.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

    private String getDeepLinkUrl() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return null;
        String dp = bundle.getString("dp");
        // "wzrk_dl" is used only when "dp" is missing or empty.
        if (TextUtils.isEmpty(dp)) {
            dp = bundle.getString("wzrk_dl");
        }
        return dp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the task was only brought to the front and there is no link to route, the splash
        // closes without showing or launching anything.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) &&
                TextUtils.isEmpty(getDeepLinkUrl())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        // Each launch counts toward the rating prompt, which needs at least two.
        RatingManager.getInstance().increaseOpenCount();

        initSdks();

        delayHandler = new SplashHandler(this);
        delayHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void initSdks() {

        AdRetryController.StartupInitializer.init();
        // Prefetching and app-open ad loading wait until the ad SDK reports it is initialized.
        AdManager.getInstance().whenInitialized(() ->
                new Handler().post(() -> {
                    AdConfig.config.prefetch();
                    AppOpenAdManager.INSTANCE.loadAd();
                })
        );
    }

    @Override
    protected void onDestroy() {
        if (delayHandler != null) {
            // Dropping the pending message stops routing from starting after the activity is
            // destroyed.
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed so the user cannot leave during the delay; the handler finishes the
            // splash itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static class SplashHandler extends Handler {
        WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            // The weak reference lets a destroyed activity be collected while a message is queued;
            // handleMessage then returns without acting.
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity sa = activityRef.get();
            if (sa == null) return;
            sa.handleSplashMessage(msg);
        }
    }
    private SplashHandler delayHandler;

    void handleSplashMessage(Message msg){
        if (msg.what == 1){
            String dp = getDeepLinkUrl();
            if (TextUtils.isEmpty(dp)) {
                HomeActivity.Companion.launch(this,
                        FromStack.list(FromFactory.splash()));
            } else {
                WebLinksRouterActivity.launch(this, dp,
                        FromStack.list(FromFactory.splash(), FromFactory.push()));
                // Removing "dp" means a later read of this intent does not return the same link
                // from that extra.
                getIntent().removeExtra("dp");
            }
            finish();
            overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
        }
    }

}
