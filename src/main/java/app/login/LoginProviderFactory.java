/*
 * Chooses the login provider for a request's type and offers a sign-out of both the Facebook and
 * Google SDKs.
 */
package app.login;

import android.content.Context;

import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.LoginRequest;

public class LoginProviderFactory {
    public static LoginProvider create(LoginRequest loginRequest, ILoginCallback callback) {
        // GOOGLE and FACEBOOK get their own providers; every other type falls to
        // AccountKitLoginSession.
        switch (loginRequest.getLoginType()) {
            case GOOGLE:
                return new GoogleLoginProvider(loginRequest, callback);
            case FACEBOOK:
                return new FacebookLoginProvider(loginRequest, callback);
            default:
                return new AccountKitLoginSession(loginRequest, callback);
        }
    }

    /**
     * Each sign-out swallows its own errors, so the Google sign-out still runs if the Facebook one
     * fails.
     */
    public static void signOutAll(Context context) {
        FacebookLoginProvider.logOutFacebook();
        GoogleLoginProvider.signOutGoogle(context);
    }
}
