/*
 * Drives a phone-binding flow through the AccountKit screen and reports the outcome to a
 * BindCallback. The constructor copies settings from a BindRequest and adds a fixed version
 * header. loginFromActivity turns those settings into an AccountKitActivity configuration and
 * starts that activity for a result. The fragment and pending entry points only open
 * LoginPendingActivity with this provider's type. The host must forward activity results to
 * onActivityResult, which claims the request code used at launch and maps the returned extras to
 * one callback method.
 */
package com.torvitec.login.bind;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.ThemeUIManager;
import com.torvitec.login.ui.LoginPendingActivity;

import app.login.LoginProvider;
import app.login.country.CountryCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * FaceBook AccountKit SDK implement of Bind provider
 *
 */
public class AccountKitBindHandler implements LoginProvider {

  // AccountKit_Theme identifier
  private int accountKitTheme;
  // Callback of AccountKit login result
  private BindCallback callback;
  // Parameters of AccountKit init
  private BindRequest bindRequest;
  // Request headers of AccountKit init
  private Map<String, String> headers;

  // Constructor
  public AccountKitBindHandler(BindRequest bindRequest, BindCallback callback) {
    this.bindRequest = bindRequest;
    this.callback = callback;
    this.accountKitTheme = bindRequest.getAccountKitTheme();
    // getHeaders returns the builder's own map when headers were added, so the put below also
    // changes that map; otherwise it returns a fresh empty map.
    headers = bindRequest.getHeaders();
    if (headers == null) {
      headers = new HashMap<>();
    }
    // Written last, so it replaces any value the caller set under the same key.
    headers.put("x-loginsdk-version", String.valueOf(142));
  }

  // Create AccountKit intent for launch FB account kit page
  private Intent createAccountKitIntent(Activity activity) {
    Intent intent = new Intent(activity, AccountKitActivity.class);
    final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder();

    configurationBuilder.setHeaders(headers);
    configurationBuilder.setCheckUrl(bindRequest.getCheckUrl());
    configurationBuilder.setSmsUrl(bindRequest.getSmsUrl());
    // The verify step goes to the bind URL and is tagged as a phone bind, while the SMS provider
    // is a fixed name.
    configurationBuilder.setVerifyUrl(bindRequest.getBindUrl());
    configurationBuilder.setVerifyType("bind_phone");
    configurationBuilder.setLoginUrl(bindRequest.getLoginUrl());
    configurationBuilder.setSmsProvider("plivo");
    configurationBuilder.setTitle(bindRequest.getTitle());

    // A theme id of 0 means none was set in the builder, which leaves the SDK's default UI in
    // place.
    if (accountKitTheme != 0) {
      configurationBuilder.setUIManager(new ThemeUIManager(accountKitTheme));
    }

    // With an mcc of 0, no default country is chosen and no whitelist applies; BindRequest already
    // rejects limitMcc when no mcc is set.
    int mcc = bindRequest.getMcc();
    if (mcc != 0) {
      String[] allCountryIsoCodes = CountryCodes.getIsoCodesOrDefault(mcc);
      if (allCountryIsoCodes != null && allCountryIsoCodes.length > 0) {
        // The first ISO code for the MCC becomes the default country; with limitMcc set, every
        // returned code becomes the SMS whitelist.
        configurationBuilder.setDefaultCountryCode(allCountryIsoCodes[0]);
        if (bindRequest.isLimitMcc()) {
          configurationBuilder.setSMSWhitelist(allCountryIsoCodes);
        }
      }
    }

    intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());

    return intent;
  }

  @Override
  public int getType() {
    // Sent as the "type" extra to LoginPendingActivity.
    return 5;
  }

  @Override
  public void cancel() {
    // Nothing to cancel
  }

  @Override
  public void loginFromActivity(Activity activity) {
    Intent intent = createAccountKitIntent(activity);
    // onActivityResult checks for this same request code to claim the result.
    activity.startActivityForResult(intent, 65281);
  }

  @Override
  public void loginFromFragment(Fragment fragment) {
    // An inactive fragment is reported as a cancel, and nothing is launched.
    if (!CountryCodes.isFragmentActive(fragment)) {
      callback.onCancelled();
      return;
    }
    Activity activity = fragment.getActivity();
    // Opens LoginPendingActivity rather than AccountKit directly, passing this provider's type.
    Intent intent = new Intent(activity, LoginPendingActivity.class);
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
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning false leaves results with other request codes for other handlers.
    if (requestCode != 65281) {
      return false;
    }
    if (resultCode == Activity.RESULT_CANCELED) {
      callback.onCancelled();
      return true;
    }
    // Without data the re-login flag cannot be read, so the failure is reported with false.
    if (data == null) {
      callback.onFailed(false);
      return true;
    }

    AccountKitLoginResult accountKitLoginResult = data.getParcelableExtra("account_kit_log_in_result");
    boolean isReLogin = data.getBooleanExtra("account_kit_re_log_in", false);
    // The checks run in order: an error wins over the cancel flag, and success needs a non-null
    // result. Each path after the request-code match calls exactly one callback and returns true.
    if (accountKitLoginResult.getError() != null) {
      callback.onFailed(isReLogin);
    } else if (accountKitLoginResult.wasCancelled()) {
      callback.onCancelled();
    } else {
      if (accountKitLoginResult.getResult() != null) {
        callback.onSuccess(accountKitLoginResult.getResult(), isReLogin);
      } else {
        callback.onFailed(isReLogin);
      }
    }
    return true;
  }
}
