/*
 * Runs the same Account Kit phone login as a BaseLoginProvider session and reports to the callback
 * field held by the base class. The constructor reads the theme, headers and URLs from the
 * LoginRequest. loginFromActivity builds the configuration intent and starts it for result.
 * onActivityResult handles only request code 65281 and turns a successful result into a UserInfo
 * before calling onSucceed.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.ThemeUIManager;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.LoginRequest;

import app.login.country.CountryCodes;

import java.util.HashMap;
import java.util.Map;

class AccountKitLoginSession extends BaseLoginProvider {

    private LoginRequest loginRequest;

    private int accountKitTheme;
    private Map<String, String> headers;
    private String smsUrl;
    private String loginUrl;

    AccountKitLoginSession(LoginRequest loginRequest, ILoginCallback callback) {
        // The base class keeps the callback used in onActivityResult. This class keeps its own
        // reference to the request, because the whitelist, mcc and limit flag are read from it
        // each time an intent is built.
        super(loginRequest, callback);
        this.loginRequest = loginRequest;
        this.accountKitTheme = loginRequest.getAccountKitTheme();

        if ((headers = loginRequest.getHeaders()) == null) {
            headers = new HashMap<>();
        }
        // The header is added after the null check, so every configuration built later carries it.
        headers.put("x-loginsdk-version", String.valueOf(142));

        smsUrl = loginRequest.getSmsUrl();
        loginUrl = loginRequest.getLoginUrl();
    }

    @Override
    public int getType() {
        // This type differs from the 6 that AccountKitLogin returns.
        return 3;
    }

    private Intent buildAccountKitIntent(Activity activity) {
        final Intent intent = new Intent(activity, AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder();
        configurationBuilder.setHeaders(headers);
        configurationBuilder.setSmsUrl(smsUrl);
        configurationBuilder.setVerifyUrl(loginUrl);
        configurationBuilder.setVerifyType("plivo");
        configurationBuilder.setSMSWhitelist(loginRequest.getSMSWhitelist());

        if (accountKitTheme != 0) {
            configurationBuilder.setUIManager(new ThemeUIManager(accountKitTheme));
        }

        // Only a nonzero mcc with a non-empty lookup changes the defaults: the first code becomes
        // the default country, and when isLimitMcc() is set the whole code list replaces the
        // request's SMS whitelist.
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
    public void loginFromActivity(Activity activity) {
        // This uses the same request code, 65281, that onActivityResult switches on.
        activity.startActivityForResult(buildAccountKitIntent(activity), 65281);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 65281:
                // RESULT_CANCELED returns before data is read, so it reports onCancelled even when
                // data is null.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // User canceled login
                    callback.onCancelled();
                    return true;
                }

                if (data == null) {
                    callback.onFailed();
                    return true;
                }

                final AccountKitLoginResult result =
                        data.getParcelableExtra("account_kit_log_in_result");
                // Error is checked first, then wasCancelled(); a missing getResult on the remaining path is a
                // failure.
                if (result.getError() != null) {
                    callback.onFailed();
                } else if (result.wasCancelled()) {
                    callback.onCancelled();
                } else {
                    if (result.getResult() != null) {
                        // Unlike AccountKitLogin, this class converts the raw result with
                        // UserInfo.parse before it reaches the callback.
                        callback.onSucceed(UserInfo.parse(result.getResult()));
                    } else {
                        callback.onFailed();
                    }
                }
                return true;

            default:
                // Unknown request codes are left alone and reported as not handled by returning
                // false.
                return false;
        }
    }
}
