/*
 * Serves as the public static entry point for login, phone pre-check, verification, binding,
 * logout and user queries. Each call forwards to one LoginManager2 held in InstanceHolder. The JVM
 * creates that instance on first access to InstanceHolder, so all callers share its task slots,
 * registered callbacks and user store. init must be called before anything that reads or saves the
 * user; otherwise those calls see no user and save nothing.
 */
package com.torvitec.login.open;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.torvitec.login.bind.BindCallback;
import com.torvitec.login.bind.BindRequest;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.verify.IVerifyCallback;
import com.torvitec.login.verify.VerifyRequest;

import app.login.LoginProvider;
import app.network.NetworkApi;

import java.util.Map;

/**
 * UserInfo manager
 */
@Keep
public class UserManager {

    /**
     * Private, so the class is used only through its static methods.
     */
    private UserManager() {
    }

    /**
     * Check if user is logged in
     */
    public static boolean isLogin() {
        return InstanceHolder.INSTANCE.isLoggedIn();
    }

    /**
     * Get user's information
     */
    public static UserInfo getUserInfo() {
        return InstanceHolder.INSTANCE.getUserInfo();
    }

    public static boolean isGoogleUser(UserInfo user) {
        // A null user gives false, and the type is compared case-sensitively.
        return user != null && "google".equals(user.getType());
    }

    public static boolean isFacebookUser(UserInfo user) {
        return user != null && "fb".equals(user.getType());
    }

    public static boolean isPhoneUser(UserInfo user) {
        // Both the "phone" and "plivo" types count as phone users.
        return user != null && ("phone".equals(user.getType()) || "plivo".equals(user.getType()));
    }

    public static boolean isFirstLogin(UserInfo mUserInfo) {
        return mUserInfo != null && mUserInfo.isFirstLogin();
    }

    /**
     * Use request to login
     */
    public static void login(Activity activity, LoginRequest request) {
        // Ignored while another login runs. Otherwise it logs out first, then starts the provider
        // that LoginProviderFactory picks for the request.
        InstanceHolder.INSTANCE.login(activity, request);
    }

    public static void login(Fragment fragment, LoginRequest request) {
        InstanceHolder.INSTANCE.login(fragment, request);
    }

    /**
     * Login pre check, the result is reported to the verify callback.
     */
    public static void phoneLoginPreCheck(Activity activity, LoginRequest loginRequest, IVerifyCallback callback) {
        // Logs out first and reports a token string, not a user, through the verify callback. It
        // is ignored while a login or verification runs.
        InstanceHolder.INSTANCE.phoneLoginPreCheck(activity, loginRequest, callback);
    }

    public static void phoneLoginPreCheck(Fragment fragment, LoginRequest loginRequest, IVerifyCallback callback) {
        InstanceHolder.INSTANCE.phoneLoginPreCheck(fragment, loginRequest, callback);
    }

    /**
     * Runs a token-based login with the given verify token. The callback hears results before the
     * registered callbacks and decides, through onPrepareRequest, whether the progress dialog
     * shows.
     */
    public static void phoneLoginContinue(Activity activity, String smsUrl, String loginUrl, String verifyToken, Map<String, String> headers, ILoginCallback callback) {
        InstanceHolder.INSTANCE.phoneLoginContinue(activity, smsUrl, loginUrl, verifyToken, headers, callback);
    }

    public static void phoneLoginContinue(Fragment fragment, String smsUrl, String loginUrl, String verifyToken, Map<String, String> headers, ILoginCallback callback) {
        InstanceHolder.INSTANCE.phoneLoginContinue(fragment, smsUrl, loginUrl, verifyToken, headers, callback);
    }

    /**
     * Start verification, the result is reported to the callback
     */
    public static void verify(Activity activity, VerifyRequest request, IVerifyCallback callback) {
        // Keeps the current user, and is ignored while a login or verification runs.
        InstanceHolder.INSTANCE.verify(activity, request, callback);
    }

    public static void verify(Fragment fragment, VerifyRequest request, IVerifyCallback callback) {
        InstanceHolder.INSTANCE.verify(fragment, request, callback);
    }

    /**
     * Keeps the current user and saves the user parsed from a successful bind result. It is
     * ignored while a login or bind runs.
     */
    public static void bind(Activity activity, BindRequest request, BindCallback callback) {
        InstanceHolder.INSTANCE.bind(activity, request, callback);
    }

    public static void bind(Fragment fragment, BindRequest request, BindCallback callback) {
        InstanceHolder.INSTANCE.bind(fragment, request, callback);
    }

    /**
     * Register a callback notified of every login result
     */
    public static void registerLoginCallback(ILoginCallback callback) {
        // Registered callbacks hear the results of login and phoneLoginContinue, but not of
        // pre-check, verify or bind. Null and duplicate callbacks are ignored.
        InstanceHolder.INSTANCE.registerLoginCallback(callback);
    }

    public static void unregisterLoginCallback(ILoginCallback callback) {
        InstanceHolder.INSTANCE.unregisterLoginCallback(callback);
    }

    public static void unregisterAllLoginCallbacks() {
        InstanceHolder.INSTANCE.clearCallbacks();
    }

    public static void init(Context context, NetworkApi networkApi) {
        InstanceHolder.INSTANCE.init(context, networkApi);
    }

    /**
     * Logout
     */
    public static void logout(Context context) {
        // Also signs out every provider through LoginProviderFactory.
        InstanceHolder.INSTANCE.logout(context);
    }

    public static void syncUserInfo(UserInfo info) {
        // Merges into the stored user; nothing happens when no user is stored.
        InstanceHolder.INSTANCE.syncUserInfo(info);
    }

    public static LoginProvider getTask(int requestCode) {
        // Codes 1 to 3 give the login task, 4 and 6 the verify task, and 5 the bind task. Other
        // codes, or an idle slot, give null.
        return InstanceHolder.INSTANCE.getTask(requestCode);
    }

    public static void cancel() {
        // Cancels only a running login; verify and bind continue.
        InstanceHolder.INSTANCE.cancel();
    }

    /**
     * The holder class is initialized on first use, so the LoginManager2 is created once, lazily,
     * by the JVM.
     */
    private static class InstanceHolder {
        private static final LoginManager2 INSTANCE = new LoginManager2();
    }
}
