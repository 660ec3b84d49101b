/*
 * Answers a page's "login" request by running the app login flow and reporting its outcome.
 * Success sends 0 with the user info as JSON, failure sends 1 and cancellation sends 2. On
 * success, before the callback, a new RequestHandler built from the current DeviceParams server
 * and params is registered with JsBridge.
 */
package com.mx.welvilor.h5.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.mx.welvilor.LoginHelper;
import com.mx.welvilor.activity.BaseActivity;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.listener.LoginCallbackAdapter;
import com.torvitec.login.model.UserInfo;
import com.next.innovation.takatak.lite.R;

import app.jsbridge.network.RequestHandler;
import app.webbridge.ActivityHandler;
import app.webbridge.HandlerUtils;
import app.webbridge.JsBridge;

import org.json.JSONObject;

public class LoginBridge implements ActivityHandler {

    @Override
    public void handle(Activity activity, WebView webView, JSONObject args, String callbackId) {
        String title = args.optString("title");
        String action = args.optString("action");

        // An empty or absent title falls back to the login_for_all_feature string, and an empty
        // action falls back to "h5Login".
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(R.string.login_for_all_feature);
        }

        if(TextUtils.isEmpty(action)) {
            action = "h5Login";
        }
        FromStack fromStack = activity instanceof BaseActivity ? ((BaseActivity) activity).getFromStack() : null;
        // The cast needs the activity to be an AppCompatActivity, and its support fragment manager
        // is passed to the login flow.
        LoginHelper.startLogin(activity, ((AppCompatActivity)activity).getSupportFragmentManager(), "login", title, 28, action, new LoginCallbackAdapter() {
            @Override
            public void onSucceed(UserInfo regInfo) {
                // The handler is built from the server and params read at this moment, after login
                // has succeeded.
                JsBridge.register(new RequestHandler(DeviceParams.getInstance().getServer(), DeviceParams.getInstance().getParams()));
                JSONObject jsonObject = null;
                if (regInfo != null) {
                    try{
                        // If regInfo is null or its JSON fails to parse, the page still receives
                        // 0, but with null data.
                        jsonObject = new JSONObject(regInfo.toJson());
                    }catch (Exception e) {
                        // the user info is sent as null
                    }
                }
                JsBridge.sendCallback(webView, getName(), callbackId, 0, jsonObject);
            }

            @Override
            public void onFailed() {
                JsBridge.sendCallback(webView, getName(), callbackId, 1, null);
            }

            @Override
            public void onCancelled() {
                JsBridge.sendCallback(webView, getName(), callbackId, 2, null);
            }
        }, fromStack);
    }

    @Override
    public void destroy() {
        HandlerUtils.release(this);
    }

    @Override
    public String getName() {
        return "login";
    }
}
