/*
 * Facebook sign-in provider. loginFromActivity initialises the SDK, logs out any current session,
 * registers a callback on a fresh CallbackManager and then requests read permissions. The hosting
 * activity must forward its results to onActivityResult, which hands them to that manager. A
 * successful login passes the access token to startTask; cancel and error go straight to the
 * callback.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.LoginRequest;

import java.util.Arrays;

class FacebookLoginProvider extends BaseLoginProvider {

    /**
     * Null until the first login starts, and onActivityResult returns false while it is null.
     */
    private CallbackManager callbackManager;

    FacebookLoginProvider(LoginRequest request, ILoginCallback callback) {
        super(request, callback);
    }

    private void startFacebookLogin(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        // Clears any current Facebook session before the new permission request.
        logOutFacebook();

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                // Hands the access token to the base class, which posts it to the server as type
                // "facebook".
                startTask(token);
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }

            @Override
            public void onError(FacebookException exception) {
                callback.onFailed();
            }
        });
    }

    @Override
    public void loginFromActivity(Activity activity) {
        startFacebookLogin(activity);
        // Must follow startFacebookLogin, so the SDK is initialised and the callback registered
        // before the login screen can return a result.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends", "user_birthday", "user_age_range", "user_gender", "user_hometown", "user_likes", "user_location"));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager decides whether the result belongs to Facebook login; a true return means it
        // was consumed.
        return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Any Throwable is swallowed, so signing out never throws to the caller.
     */
    public static void logOutFacebook() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable ignore) {
        }
    }
}
