/*
 * Runs a phone login through the Account Kit activity and reports the outcome to an
 * IVerifyCallback. The constructor reads the theme, headers, SMS URL and verify URL from the
 * LoginRequest once. Each call to loginFromActivity passes them to buildAccountKitIntent, which
 * turns them into an AccountKitConfiguration and starts the activity for result. loginFromFragment
 * and launchPendingActivity take a different route: they open LoginPendingActivity tagged with
 * getType(). onActivityResult must then receive the result of the activity started by
 * loginFromActivity, and for request code 65281 it calls one of onCancelled, onFailed or
 * onSucceed.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.ThemeUIManager;
import com.torvitec.login.open.LoginRequest;
import com.torvitec.login.ui.LoginPendingActivity;
import com.torvitec.login.verify.IVerifyCallback;

import app.login.country.CountryCodes;

import java.util.HashMap;
import java.util.Map;

public class AccountKitLogin implements LoginProvider {

    private IVerifyCallback verifyCallback;
    private LoginRequest loginRequest;

    private int accountKitTheme;
    private Map<String, String> headers;
    private String smsUrl;
    private String loginUrl;

    public AccountKitLogin(LoginRequest loginRequest, IVerifyCallback verifyCallback) {
        this.loginRequest = loginRequest;
        this.verifyCallback = verifyCallback;
        this.accountKitTheme = loginRequest.getAccountKitTheme();

        // A null header map from the request is replaced with an empty one, so the version header
        // below can always be added.
        if ((headers = loginRequest.getHeaders()) == null) {
            headers = new HashMap<>();
        }
        // The same map is later handed to the configuration builder, so this header goes out with
        // each Account Kit request.
        headers.put("x-loginsdk-version", String.valueOf(142));

        smsUrl = loginRequest.getSmsUrl();
        loginUrl = loginRequest.getLoginUrl();
    }

    @Override
    public int getType() {
        // This number is what launchPendingActivity and loginFromFragment put in the "type" extra
        // of the LoginPendingActivity intent.
        return 6;
    }

    @Override
    public void cancel() {

    }

    private Intent buildAccountKitIntent(Activity activity) {
        final Intent intent = new Intent(activity, AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder();
        configurationBuilder.setHeaders(headers);
        configurationBuilder.setSmsUrl(smsUrl);
        configurationBuilder.setVerifyUrl(loginUrl);
        configurationBuilder.setVerifyType("plivo");
        // The request's whitelist is set first so that the mcc block below can replace it when
        // limiting applies.
        configurationBuilder.setSMSWhitelist(loginRequest.getSMSWhitelist());

        // A theme of zero means no theme, so the library's default UI manager is left in place.
        if (accountKitTheme != 0) {
            configurationBuilder.setUIManager(new ThemeUIManager(accountKitTheme));
        }

        // Example: a nonzero mcc whose lookup yields {A, B} makes A the default country, and with
        // isLimitMcc() the whitelist becomes {A, B}; a zero mcc or a null or empty lookup keeps
        // the request's settings.
        int mcc = loginRequest.getMcc();
        if (mcc != 0) {
            String[] codes = CountryCodes.getIsoCodesOrDefault(mcc);
            if (codes != null && codes.length > 0) {
                configurationBuilder.setDefaultCountryCode(codes[0]);
                if (loginRequest.isLimitMcc()) {
                    configurationBuilder.setSMSWhitelist(codes);
                }
            }
        }
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        return intent;
    }

    @Override
    public void loginFromFragment(Fragment fragment) {
        // An inactive fragment ends the flow with onCancelled instead of launching anything; only
        // this path guards against a null callback.
        boolean keepGoing = CountryCodes.isFragmentActive(fragment);

        if (!keepGoing) {
            if (verifyCallback != null) {
                verifyCallback.onCancelled();
            }
            return;
        }

        final Activity activity = fragment.getActivity();
        // The fragment route does not start Account Kit itself; it opens LoginPendingActivity with
        // this provider's type.
        final Intent intent = new Intent(activity, LoginPendingActivity.class);
        intent.putExtra("type", getType());
        activity.startActivity(intent);
    }

    @Override
    public void launchPendingActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginPendingActivity.class);
        intent.putExtra("type", getType());
        activity.startActivity(intent);
    }

    @Override
    public void loginFromActivity(Activity activity) {
        // The request code must match the case in onActivityResult, or the result will not be
        // handled here.
        activity.startActivityForResult(buildAccountKitIntent(activity), 65281);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 65281:
                // Cancellation is checked before data, so a cancel that comes with no data still
                // reports onCancelled rather than onFailed.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // User canceled login
                    verifyCallback.onCancelled();
                    return true;
                }

                if (data == null) {
                    verifyCallback.onFailed();
                    return true;
                }

                // Within a returned result, an error takes priority over the cancelled flag, and a
                // missing result value is reported as a failure.
                final AccountKitLoginResult result =
                        data.getParcelableExtra("account_kit_log_in_result");
                if (result.getError() != null) {
                    verifyCallback.onFailed();
                } else if (result.wasCancelled()) {
                    verifyCallback.onCancelled();
                } else {
                    if (result.getResult() != null) {
                        // The raw result object is passed on unparsed.
                        verifyCallback.onSucceed(result.getResult());
                    } else {
                        verifyCallback.onFailed();
                    }
                }
                return true;

            default:
                // Other request codes return false to tell the caller this provider did not
                // consume them.
                return false;
        }
    }
}
