/*
 * Synchronously answers "watchedReward" with "true" or "false": whether the stored watched count,
 * 0 when absent, has reached AppConfig.getWatchVideoAwardTimes(). For example, a count of 5 with a
 * threshold of 5 gives "true". WatchToEarnBridge resets the count.
 */
package com.mx.welvilor.h5.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.ViewCountManager;
import com.mx.welvilor.utils.SharedPrefUtils;

import app.webbridge.SyncHandler;

import org.json.JSONObject;

public class WatchedRewardBridge implements SyncHandler {

    @Override
    public String handleSync(Activity activity, WebView webView, JSONObject args) {
        int watchedCount = SharedPrefUtils.getInt(activity, ViewCountManager.INSTANCE.getWatchedCountKey(), 0);
        return String.valueOf(watchedCount >= AppConfig.getWatchVideoAwardTimes());
    }

    @Override
    public String getName() {
        return "watchedReward";
    }
}
