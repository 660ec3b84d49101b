/*
 * Runs the login, verify and bind flows behind UserManager and keeps the signed-in user in a
 * UserInfoStore. Each flow owns one slot: loginTask, verifyTask or bindTask. A start method
 * returns silently while its own slot or the login slot is occupied. Otherwise it builds a
 * provider with a wrapped callback and launches it from an Activity or a Fragment. The wrapped
 * callbacks clear the slot on every outcome, update the store, and then notify the caller's
 * listener and the registered login callbacks. init must run first, because every store access is
 * skipped while userStore is null.
 */
package com.torvitec.login.open;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.accountkit.internal.AccountKitController;
import com.torvitec.login.bind.AccountKitBindHandler;
import com.torvitec.login.bind.BindCallback;
import com.torvitec.login.bind.BindRequest;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.ui.LoginDialog;
import com.torvitec.login.verify.IVerifyCallback;
import com.torvitec.login.verify.VerifyHandler;
import com.torvitec.login.verify.VerifyRequest;

import app.login.country.CountryCodes;
import app.login.AccountKitLogin;
import app.login.LoginProvider;
import app.login.LoginProviderFactory;
import app.login.TokenLoginProvider;
import app.network.NetworkApi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class LoginManager2 {

    /**
     * Non-null while a login flow runs. The wrapped login callbacks, cancel and logout clear it,
     * and getTask returns it for request codes 1 to 3.
     */
    private LoginProvider loginTask;
    /**
     * Non-null while a phone pre-check or verification runs. Only the wrapped verify callback
     * clears it; cancel and logout leave it alone.
     */
    private LoginProvider verifyTask;
    /**
     * Non-null while a bind runs. Only the wrapped bind callback clears it.
     */
    private LoginProvider bindTask;

    /**
     * Copy-on-write, so each notification loop iterates over a snapshot. A callback that registers
     * or unregisters while being notified does not disturb the loop or throw
     * ConcurrentModificationException.
     */
    private List<ILoginCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Null until init runs. Every method that uses it checks for null, so before init users appear
     * logged out and results are not saved.
     */
    private UserInfoStore userStore;

    /**
     * Cancels only the login flow; verify and bind tasks keep running. The LoginDialog cancel
     * listener also lands here.
     */
    void cancel() {
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
    }

    void clearCallbacks() {
        callbacks.clear();
    }

    boolean isLoggedIn() {
        return userStore != null && userStore.isLoggedIn();
    }

    /**
     * AccountKitController receives the application context rather than the one passed in. Calling
     * init again replaces the store with a new one, whose cache reloads from preferences on the
     * next read.
     */
    void init(Context context, NetworkApi networkApi) {
        AccountKitController.initialize(context.getApplicationContext(), networkApi);
        userStore = UserInfoStore.create(context);
    }

    UserInfo getUserInfo() {
        return userStore != null ? userStore.getUserInfo() : null;
    }

    void unregisterLoginCallback(ILoginCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Null and already-registered callbacks are ignored, so each callback hears each event at most
     * once.
     */
    void registerLoginCallback(ILoginCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void login(Activity activity, LoginRequest request) {
        // A running login wins: a second login call is dropped without any callback.
        if (loginTask != null) return;

        // The stored user is cleared and all providers are signed out before the new login starts,
        // so a failed or cancelled login leaves the app logged out.
        logout(activity);

        loginTask = LoginProviderFactory.create(request, wrapLoginCallback(activity));
        loginTask.launchPendingActivity(activity);
    }

    void login(Fragment fragment, LoginRequest request) {
        // Returns before touching the task slot when CountryCodes.isFragmentActive reports false,
        // so no provider is created and no callback fires.
        if (!CountryCodes.isFragmentActive(fragment)) {
            Log.d("UserManager", "activity destroyed, login return");
            return;
        }

        if (loginTask != null) return;
        FragmentActivity activity = fragment.getActivity();
        logout(activity);

        loginTask = LoginProviderFactory.create(request, wrapLoginCallback(activity));
        // Launched through loginFromFragment, so the provider starts from the fragment rather than
        // from its activity.
        loginTask.loginFromFragment(fragment);
    }

    void phoneLoginPreCheck(Activity activity, LoginRequest request, IVerifyCallback callback) {
        // Blocked by a running login as well as a running verify, since the pre-check fills the
        // verify slot.
        if (loginTask != null || verifyTask != null) return;

        // The pre-check logs out even though its result goes to the verify callback and nothing is
        // saved to the store.
        logout(activity);
        // Runs an AccountKitLogin but reports through an IVerifyCallback, so success delivers a
        // token string instead of a UserInfo.
        verifyTask = new AccountKitLogin(request, wrapVerifyCallback(callback));
        verifyTask.launchPendingActivity(activity);
    }

    void phoneLoginPreCheck(Fragment fragment, LoginRequest request, IVerifyCallback callback) {
        if (!CountryCodes.isFragmentActive(fragment)) {
            Log.d("VerifyManager", "activity destroyed, verify return");
            return;
        }

        if (loginTask != null || verifyTask != null) return;

        FragmentActivity activity = fragment.getActivity();
        logout(activity);

        verifyTask = new AccountKitLogin(request, wrapVerifyCallback(callback));
        verifyTask.loginFromFragment(fragment);
    }

    void phoneLoginContinue(Activity activity, String smsUrl, String loginUrl, String verifyToken, Map<String, String> headers, ILoginCallback callback) {
        if (loginTask != null) return;

        logout(activity);

        // Uses the listener-aware wrapper, so the given callback hears each result before the
        // registered callbacks do, and it decides whether the progress dialog appears.
        loginTask = new TokenLoginProvider(smsUrl, loginUrl, verifyToken, headers, wrapLoginCallbackWithListener(activity, callback));
        loginTask.launchPendingActivity(activity);
    }

    void phoneLoginContinue(Fragment fragment, String smsUrl, String loginUrl, String verifyToken, Map<String, String> headers, ILoginCallback callback) {
        if (!CountryCodes.isFragmentActive(fragment)) {
            Log.d("UserManager", "activity destroyed, login return");
            return;
        }

        if (loginTask != null) return;

        FragmentActivity activity = fragment.getActivity();
        logout(activity);

        loginTask = new TokenLoginProvider(smsUrl, loginUrl, verifyToken, headers, wrapLoginCallbackWithListener(activity, callback));
        loginTask.launchPendingActivity(activity);
    }

    void verify(Activity activity, VerifyRequest request, IVerifyCallback callback) {
        // Unlike the pre-check, verification keeps the stored user: no logout happens here.
        if (loginTask != null || verifyTask != null) return;
        verifyTask = new VerifyHandler(request, wrapVerifyCallback(callback));
        verifyTask.launchPendingActivity(activity);
    }

    void verify(Fragment fragment, VerifyRequest request, IVerifyCallback callback) {
        if (!CountryCodes.isFragmentActive(fragment)) {
            Log.d("VerifyManager", "activity destroyed, verify return");
            return;
        }

        if (loginTask != null || verifyTask != null) return;
        verifyTask = new VerifyHandler(request, wrapVerifyCallback(callback));
        verifyTask.loginFromFragment(fragment);
    }

    void bind(Activity activity, BindRequest request, BindCallback callback) {
        // Bind does not check the verify slot and does not log out, so it can run alongside a
        // verification while keeping the current user.
        if (loginTask != null || bindTask != null) return;
        bindTask = new AccountKitBindHandler(request, wrapBindCallback(callback));
        bindTask.launchPendingActivity(activity);
    }

    void bind(Fragment fragment, BindRequest request, BindCallback callback) {
        if (!CountryCodes.isFragmentActive(fragment)) {
            Log.d("UserManager", "activity destroyed, bind return");
            return;
        }

        if (loginTask != null || bindTask != null) return;
        bindTask = new AccountKitBindHandler(request, wrapBindCallback(callback));
        bindTask.loginFromFragment(fragment);
    }

    /**
     * Maps a request code to the slot that handles it: 1, 2 and 3 give loginTask, 4 and 6 give
     * verifyTask, and 5 gives bindTask. Any other code gives null, as does a slot with no running
     * flow.
     */
    LoginProvider getTask(int requestCode) {
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                return loginTask;
            case 4:
            case 6:
                return verifyTask;
            case 5:
                return bindTask;
        }
        return null;
    }

    /**
     * Clears the cached and persisted user, drops the login task reference, and then signs out all
     * providers.
     */
    void logout(Context context) {
        if (userStore != null) {
            userStore.clearUserInfo();
        }
        if (loginTask != null) loginTask = null;
        LoginProviderFactory.signOutAll(context);
    }

    /**
     * Does nothing before init, and UserInfoStore.mergeUserInfo also skips the merge when no user
     * is stored.
     */
    void syncUserInfo(UserInfo userInfo) {
        if (userStore != null) {
            userStore.mergeUserInfo(userInfo);
        }
    }

    /**
     * Builds the internal login callback. It clears loginTask, manages the progress dialog, and
     * forwards each result to every registered callback.
     */
    private ILoginCallback wrapLoginCallback(Activity activity) {
        return new ILoginCallback() {
            // Each wrapper owns its dialog, so each login attempt shows and dismisses its own.
            LoginDialog dialog = null;

            @Override
            public void onCancelled() {
                // Cleared before the callbacks run, so a callback can start another login at once.
                loginTask = null;
                if (dialog != null) dialog.dismiss();
                for (ILoginCallback callback : callbacks) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onFailed() {
                loginTask = null;
                if (dialog != null) dialog.dismiss();
                for (ILoginCallback callback : callbacks) {
                    callback.onFailed();
                }
            }

            @Override
            public boolean onPrepareRequest() {
                // The |= operator does not short-circuit, so every registered callback's
                // onPrepareRequest runs. Callbacks returning false then true give handled true and
                // no dialog. With no callbacks, handled stays false and the dialog shows.
                boolean handled = false;
                for (ILoginCallback callback : callbacks) {
                    handled |= callback.onPrepareRequest();
                }

                if (!handled) {
                    dialog = new LoginDialog(activity);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Backing out of the dialog cancels the running login provider.
                            LoginManager2.this.cancel();
                        }
                    });
                    dialog.show();
                }

                // Always reports the request as prepared, whether or not a dialog was shown.
                return true;
            }

            @Override
            public void onSucceed(UserInfo newUser) {
                loginTask = null;
                if (dialog != null) dialog.dismiss();
                // Saved before the callbacks run, so a callback reading UserManager.getUserInfo
                // sees the new user.
                if (userStore != null) {
                    userStore.saveUserInfo(newUser);
                }

                for (ILoginCallback callback : callbacks) {
                    callback.onSucceed(newUser);
                }
            }
        };
    }

    /**
     * Works like wrapLoginCallback, except that the given listener is notified ahead of the
     * registered callbacks and alone decides about the dialog.
     */
    private ILoginCallback wrapLoginCallbackWithListener(Activity activity, ILoginCallback listener) {
        return new ILoginCallback() {
            LoginDialog dialog = null;

            @Override
            public void onCancelled() {
                loginTask = null;
                if (dialog != null) dialog.dismiss();

                if (listener != null) {
                    listener.onCancelled();
                }

                for (ILoginCallback callback : callbacks) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onFailed() {
                loginTask = null;
                if (dialog != null) dialog.dismiss();

                if (listener != null) {
                    listener.onFailed();
                }

                for (ILoginCallback callback : callbacks) {
                    callback.onFailed();
                }
            }

            @Override
            public boolean onPrepareRequest() {

                // Only the listener is consulted; registered callbacks never see onPrepareRequest
                // here. The dialog shows only when a listener exists and returns false, so a null
                // listener means no dialog.
                if (listener != null && !listener.onPrepareRequest()) {
                    dialog = new LoginDialog(activity);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LoginManager2.this.cancel();
                        }
                    });
                    dialog.show();
                }

                return true;
            }

            @Override
            public void onSucceed(UserInfo newUser) {
                loginTask = null;
                if (dialog != null) dialog.dismiss();
                if (userStore != null) {
                    userStore.saveUserInfo(newUser);
                }

                if (listener != null) {
                    listener.onSucceed(newUser);
                }

                for (ILoginCallback callback : callbacks) {
                    callback.onSucceed(newUser);
                }
            }
        };
    }

    /**
     * Clears verifyTask before reaching the listener. The store and the registered login callbacks
     * are untouched.
     */
    private IVerifyCallback wrapVerifyCallback(IVerifyCallback listener) {
        return new IVerifyCallback() {

            @Override
            public void onCancelled() {
                verifyTask = null;
                if (listener != null) {
                    listener.onCancelled();
                }
            }

            @Override
            public void onFailed() {
                verifyTask = null;
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onSucceed(String token) {
                verifyTask = null;
                if (listener != null) {
                    listener.onSucceed(token);
                }
            }
        };
    }

    /**
     * Clears bindTask and forwards to the listener. Registered login callbacks are never told
     * about bind results.
     */
    private BindCallback wrapBindCallback(BindCallback listener) {
        return new BindCallback() {
            @Override
            public void onSuccess(String extra, boolean isRelogin) {
                bindTask = null;
                // An unparseable extra is not saved, yet the listener still receives it.
                UserInfo userInfo = UserInfo.parse(extra);
                if (userStore != null && userInfo != null) {
                    userStore.saveUserInfo(userInfo);
                }

                if (listener != null) {
                    listener.onSuccess(extra, isRelogin);
                }
            }

            @Override public void onCancelled() {
                bindTask = null;
                if (listener != null) {
                    listener.onCancelled();
                }
            }

            @Override public void onFailed(boolean isRelogin) {
                bindTask = null;
                if (listener != null) {
                    listener.onFailed(isRelogin);
                }
            }
        };
    }
}
