/*
 * Runs phone-number verification through the Account Kit activity as a LoginProvider of type 4. A
 * fragment caller goes through launchPendingActivity, which starts LoginPendingActivity with that
 * type. That activity then calls loginFromActivity, which builds the Account Kit configuration
 * from the VerifyRequest and starts it for result under request code 65281. onActivityResult turns
 * the returned result into an onCancelled, onFailed or onSucceed call on the IVerifyCallback.
 */
package com.torvitec.login.verify;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.ThemeUIManager;
import com.torvitec.login.ui.LoginPendingActivity;

import app.login.LoginProvider;
import app.login.country.CountryCodes;

import java.util.HashMap;
import java.util.Map;

public class VerifyHandler implements LoginProvider {

    private int accountKitTheme;
    private IVerifyCallback callback;
    private Map<String, String> headers;
    private VerifyRequest request;

    public VerifyHandler(final VerifyRequest request, final IVerifyCallback callback) {
        this.request = request;
        this.callback = callback;
        accountKitTheme = request.getAccountKitTheme();
        headers = request.getHeaders();
        if (headers == null) {
            headers = new HashMap<>();
        }
        // VerifyRequest.getHeaders hands back the builder's own map when one exists, so this
        // version header is written into the request's header map as well.
        headers.put("x-loginsdk-version", String.valueOf(142));
    }

    /**
     * Does nothing unless both values are non-empty; otherwise it pre-fills the number together
     * with the calling code looked up for the ISO country code.
     */
    private void addPhoneNumber(AccountKitConfiguration.AccountKitConfigurationBuilder builder, String countryCode, String phoneNumber) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        String callingCode = CountryCodes.getCountryCallingCode(countryCode);
        builder.setInitialPhoneNumber(new PhoneNumber(callingCode, phoneNumber, countryCode));
    }

    private Intent buildIntent(final Activity activity) {
        Intent intent = new Intent(activity, AccountKitActivity.class);

        AccountKitConfiguration.AccountKitConfigurationBuilder builder = new AccountKitConfiguration.AccountKitConfigurationBuilder();
        builder.setHeaders(headers);
        builder.setSmsUrl(request.getSmsUrl());
        builder.setVerifyUrl(request.getVerifyUrl());
        builder.setVerifyType(request.getVerifyType());
        builder.setTitle(request.getTitle());
        builder.setDirectVerify(request.isDirectVerify());

        // A theme id of 0 means no theme, so the default UI manager stays in place.
        if (accountKitTheme != 0) {
            builder.setUIManager(new ThemeUIManager(accountKitTheme));
        }

        // An mcc of 0 means unset and skips every country setting. The first ISO code for the mcc
        // becomes the default country. With limitMcc the whole list becomes the SMS whitelist, and
        // with direct verify the phone number is pre-filled under that first code.
        final int mcc = request.getMcc();
        if (mcc != 0) {
            final String[] countryCodes = CountryCodes.getIsoCodesOrDefault(mcc);
            if (countryCodes != null && countryCodes.length > 0) {
                builder.setDefaultCountryCode(countryCodes[0]);
                if (request.isLimitMcc()) {
                    builder.setSMSWhitelist(countryCodes);
                }
                if (request.isDirectVerify()) {
                    addPhoneNumber(builder, countryCodes[0], request.getPhoneNumber());
                }
            }
        }

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build());

        return intent;
    }

    @Override
    public void cancel() {
    }

    @Override
    public int getType() {
        // launchPendingActivity puts this value in the "type" extra, which LoginPendingActivity
        // passes to UserManager.getTask.
        return 4;
    }

    @Override
    public void launchPendingActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginPendingActivity.class);
        intent.putExtra("type", getType());
        activity.startActivity(intent);
    }

    @Override
    public void loginFromFragment(final Fragment fragment) {
        // An inactive fragment ends the flow as a cancellation, and no activity is started.
        if (!CountryCodes.isFragmentActive(fragment)) {
            callback.onCancelled();
            return;
        }
        final Activity activity = fragment.getActivity();
        launchPendingActivity(activity);
    }

    @Override
    public void loginFromActivity(final Activity activity) {
        activity.startActivityForResult(buildIntent(activity), 65281);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other request code, telling the caller the result was not meant
        // for this handler.
        if (requestCode != 65281) {
            return false;
        }

        // Checked before data, so backing out with no data counts as a cancel rather than a
        // failure.
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancelled();
            return true;
        }

        if (data == null) {
            callback.onFailed();
            return true;
        }

        // An error takes precedence over the cancelled flag, and success also needs a non-null
        // result.
        final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
        if (loginResult.getError() != null) {
            callback.onFailed();
        } else if (loginResult.wasCancelled()) {
            callback.onCancelled();
        } else {
            if (loginResult.getResult() != null) {
                callback.onSucceed(loginResult.getResult());
            } else {
                callback.onFailed();
            }
        }
        return true;
    }

}
