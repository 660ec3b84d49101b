/*
 * Handles the page's "watchToEarn" request by resetting the stored watched-video count to 0. It
 * then opens HomeActivity on "home" with the caller's FromStack and finishes the current activity.
 * No callback is sent to the page.
 */
package com.mx.welvilor.h5.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.mx.welvilor.activity.BaseActivity;
import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.api.ViewCountManager;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.utils.SharedPrefUtils;

import app.webbridge.ActivityHandler;
import app.webbridge.HandlerUtils;

import org.json.JSONObject;

public class WatchToEarnBridge implements ActivityHandler {

    @Override
    public void handle(Activity activity, WebView webView, JSONObject jsonObject, String callbackId) {
        // This is the same count that WatchedRewardBridge compares with the award threshold, so
        // after the reset that check reads "false" until enough videos are watched again.
        SharedPrefUtils.putInt(activity, ViewCountManager.INSTANCE.getWatchedCountKey(), 0);
        FromStack fromStack = activity instanceof BaseActivity ? ((BaseActivity)activity).getFromStack() : null;
        HomeActivity.Companion.start(activity, "home", fromStack);
        activity.finish();
    }

    @Override
    public void destroy() {
        HandlerUtils.release(this);
    }

    @Override
    public String getName() {
        return "watchToEarn";
    }
}
