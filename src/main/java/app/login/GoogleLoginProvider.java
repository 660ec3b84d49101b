/*
 * Google sign-in provider. loginFromActivity starts the Google sign-in intent under RC_SIGN_IN,
 * asking for an ID token for the server client id, the email and two extra scopes.
 * onActivityResult claims only that request code. On RESULT_OK it reads the account and passes its
 * ID token to startTask, any failure reports onFailed, and any other result code reports
 * onCancelled. signOutGoogle builds the same client to sign out and ignores errors.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.res.StringRes;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.LoginRequest;

class GoogleLoginProvider extends BaseLoginProvider {

    /**
     * Request code used to recognise this provider's result; results with any other code return
     * false and are left to other handlers.
     */
    private static final int RC_SIGN_IN = 65281;

    GoogleLoginProvider(LoginRequest request, ILoginCallback callback) {
        super(request, callback);
    }

    public static void signOutGoogle(Context context) {
        try {
            buildClient(context).signOut();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void loginFromActivity(Activity activity) {
        activity.startActivityForResult(buildClient(activity).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return false;
        } else if (resultCode == Activity.RESULT_OK) {
            GoogleSignInAccount result;
            try {
                // getResult throws ApiException when sign-in failed. That exception, and any
                // other, including a null account, leads to onFailed.
                result = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                startTask(result.getIdToken());
            } catch (Exception e) {
                callback.onFailed();
            }
        } else {
            callback.onCancelled();
        }
        // True for every RC_SIGN_IN result, whatever the outcome.
        return true;
    }

    private static GoogleSignInClient buildClient(Context context) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The ID token is requested for the client id read from a string resource.
        builder.requestIdToken(context.getString(StringRes.google_server_client_id));
        builder.requestEmail();
        builder.requestScopes(new Scope("https://www.googleapis.com/auth/user.birthday.read"), new Scope("https://www.googleapis.com/auth/user.phonenumbers.read"));
        return GoogleSignIn.getClient(context, builder.build());
    }

    @Override
    public int getType() {
        return 2;
    }
}
