/*
 * Entry points for showing the login dialog and finishing phone login. The startLogin overloads
 * fill in a null phone and null invite info, show the dialog and then attach a LoginCallback and a
 * VerifyCallback to it. VerifyCallback parses the verification response as a pre-check. A new user
 * is sent to the profile screen through an implicit intent; an existing user goes through
 * continuePhoneLogin, whose wrapper records a success event before passing each result on to the
 * caller's callback. The dialog is removed after verification in both cases.
 */
package com.mx.welvilor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.NoOpHelper;
import com.mx.welvilor.fragment.LoginDialogFragment;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.InviteInfo;
import com.mx.welvilor.module.LoginPreCheckBean;
import com.mx.welvilor.utils.ApiUrls;
import com.mx.welvilor.utils.ConnectivityUtils;
import com.mx.welvilor.utils.EventTracker;
import com.mx.welvilor.utils.FragmentUtils;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.UserManager;
import com.torvitec.login.verify.IVerifyCallback;

public class LoginHelper {
    /**
     * Shortest overload: calls the next one with a null phone, which in turn passes null invite
     * info.
     */
    public static void startLogin(Activity activity, FragmentManager fm, String tag, int fromType, String action, ILoginCallback callback, FromStack fromStack) {
        startLogin(activity, fm, tag, null, fromType, action, callback, fromStack);
    }

    public static void startLogin(Activity activity, FragmentManager fm, String tag, String phone, int fromType, String action, ILoginCallback callback, FromStack fromStack) {
        startLogin(activity, fm, tag, phone, fromType, action, null, callback, fromStack);
    }

    public static void startLogin(Activity activity, FragmentManager fm, String tag, String phone, int fromType, String action, InviteInfo inviteInfo, ILoginCallback callback, FromStack fromStack) {
        LoginDialogFragment fragment = LoginDialogFragment.newInstance(phone, fromType, action, inviteInfo, fromStack);
        fragment.show(fm, tag);
        // Both callbacks are attached right after show. The login callback is always given from
        // "from_normal".
        fragment.setLoginCallback(new LoginCallback(activity, "from_normal", action, callback));
        fragment.setVerifyCallback(new VerifyCallback(activity, fragment, fm,"from_normal", action, fromType, fromStack, callback));
    }

    public static void continuePhoneLogin(Activity activity, LoginPreCheckBean preCheck, String from,
                                          int fromType, FromStack stack, ILoginCallback callback) {
        // A null pre-check returns silently. With no network, a toast is shown and the method
        // returns without calling the callback at all.
        if (preCheck == null) {
            return;
        }
        if (!ConnectivityUtils.isNetworkAvailable(BaseApp.getAppContext())) {
            Toast.makeText(BaseApp.getAppContext(), com.next.innovation.takatak.lite.R.string.network_oops_desc, Toast.LENGTH_SHORT).show();
            return;
        }
        // The current epoch milliseconds are added as a cur_time query parameter, so each login
        // URL is distinct.
        UserManager.phoneLoginContinue(activity,
                ApiUrls.LOGIN_URL + "?cur_time=" + System.currentTimeMillis(),
                preCheck.type, preCheck.token, DeviceParams.getInstance().getParams(),
                new LoginCallbackWrapper(from, fromType, stack, callback));
    }

    /**
     * Sits between the login library and the caller's callback, so a login success is recorded
     * even when the caller passes null.
     */
    private static class LoginCallbackWrapper implements ILoginCallback {
        private ILoginCallback delegate;
        private String from;
        private int fromType;
        private FromStack stack;

        private LoginCallbackWrapper(String from, int fromType, FromStack stack, ILoginCallback callback) {
            this.from = from;
            this.fromType = fromType;
            this.stack = stack;
            this.delegate = callback;
        }

        @Override
        public boolean onPrepareRequest() {
            // With no delegate this returns false; otherwise it returns the delegate's answer.
            return delegate != null && delegate.onPrepareRequest();
        }

        @Override
        public void onSucceed(UserInfo response) {
            // The event is sent before the delegate runs, and a null response is recorded with an
            // empty type.
            EventTracker.INSTANCE.trackLoginSucceed(
                    response != null ? response.getType() : "",
                    fromType,
                    from,
                    stack
            );

            if (delegate != null) {
                delegate.onSucceed(response);
            }
            NoOpHelper.noOp();
        }

        @Override
        public void onCancelled() {
            if (delegate != null) {
                delegate.onCancelled();
            }
        }

        @Override
        public void onFailed() {
            if (delegate != null) {
                delegate.onFailed();
            }
        }
    }

    public static class LoginCallback implements ILoginCallback {
        Activity activity;
        String action, from;
        ILoginCallback callback;

        public LoginCallback(Activity activity, String from, String action, ILoginCallback callback) {
            this.activity = activity;
            this.from = from;
            this.action = action;
            this.callback = callback;
        }

        @Override
        public void onCancelled() {
            if (callback != null) {
                callback.onCancelled();
            }
        }

        @Override
        public void onFailed() {
            if (callback != null) {
                callback.onFailed();
            }
        }

        @Override
        public boolean onPrepareRequest() {
            if (callback != null) {
                return callback.onPrepareRequest();
            }
            return false;
        }

        @Override
        public void onSucceed(UserInfo response) {
            // On a first login the profile screen is opened through an implicit intent action.
            // LoginType is 1 when the type equals "facebook" and 0 otherwise, so a null or empty
            // type gives 0; the phone verification path uses 2.
            if (response.isFirstLogin()) {
                String type = response.getType();
                int loginType = 0;
                if (!TextUtils.isEmpty(type) && type.equals("facebook")) {
                    loginType = 1;
                }
                Intent intent = new Intent("com.mx.takatak.lite.phoneLoginProfile");
                intent.putExtra("userInfo", response);
                intent.putExtra("from", from);
                intent.putExtra("action", action);
                intent.putExtra("LoginType", loginType);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivity(intent);
                // The caller's onSucceed still runs after the profile screen is opened, unless
                // from is "from_tc_video". startLogin always passes "from_normal", so on that path
                // the callback always runs.
                if (!"from_tc_video".equals(from)) {
                    if (callback != null) {
                        callback.onSucceed(response);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onSucceed(response);
                }
            }
            NoOpHelper.noOp();
        }

    }

    public static class VerifyCallback implements IVerifyCallback {
        Activity activity;
        LoginDialogFragment fragment;
        FragmentManager fragmentManager;
        String from, action;
        int fromType;
        FromStack stack;
        ILoginCallback callback;

        public VerifyCallback(Activity activity, LoginDialogFragment fragment, FragmentManager fragmentManager,
                              String from, String action, int fromType, FromStack stack,
                              ILoginCallback callback) {
            this.activity = activity;
            this.fragment = fragment;
            this.fragmentManager = fragmentManager;
            this.from = from;
            this.action = action;
            this.fromType = fromType;
            this.stack = stack;
            this.callback = callback;
        }

        /**
         * Left empty, so the caller's callback is not notified when verification is cancelled.
         */
        @Override
        public void onCancelled() {

        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onSucceed(String response) {
            // Gson maps the response JSON onto LoginPreCheckBean; newUser decides whether the user
            // is sent to the profile screen or the login is continued directly.
            Gson gson = new Gson();
            LoginPreCheckBean preCheck = gson.fromJson(response, LoginPreCheckBean.class);
            if (preCheck.newUser) {
                Intent intent = new Intent("com.mx.takatak.lite.phoneLoginProfile");
                intent.putExtra("preCheck", preCheck);
                intent.putExtra("from", from);
                intent.putExtra("action", action);
                intent.putExtra("LoginType", 2);
                intent.putExtra("from_type", fromType);
                // The from stack, from_type and LoginType 2 go with the pre-check, so the profile
                // screen can finish the phone login itself.
                FromStack.putToIntent(intent, stack);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivity(intent);
            } else {
                continuePhoneLogin(activity, preCheck, action, fromType, stack, callback);
            }

            // Runs after either branch has started, so the dialog is removed whether the profile
            // screen was opened or the login continued.
            if (fragment != null) {
                FragmentUtils.removeFragmentSafely(fragmentManager, fragment);
            }
        }
    }
}
