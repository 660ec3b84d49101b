// Stand-in for Account Kit's phone screen (com.facebook.accountkit, discontinued): the user enters
// a phone number, the SMS request goes to the configured SMS URL, the user enters the code, and the
// code is checked at the configured verify URL ({phone, code, type, token}). Both requests are
// built and sent through the app's NetworkApi (AccountKitController). The verify URL's answer is
// returned as the login result.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.internal.AccountKitController;

import app.login.country.CountryCodes;
import app.network.NetworkApi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    private AccountKitConfiguration configuration;
    private String countryIso;
    private EditText phoneInput;
    private EditText codeInput;
    private Button verifyButton;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configuration = (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        if (configuration.themeId != 0) {
            setTheme(configuration.themeId);
        }
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(configuration.title)) {
            setTitle(configuration.title);
        }
        // Without a preset country the screen starts on the device's own, as Account Kit did.
        countryIso = configuration.defaultCountryCode != null ? configuration.defaultCountryCode
                : Locale.getDefault().getCountry();
        String phone = "";
        if (configuration.initialPhoneNumber != null) {
            countryIso = configuration.initialPhoneNumber.getCountryCodeIso();
            phone = configuration.initialPhoneNumber.getPhoneNumber();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView callingCode = new TextView(this);
        // The calling code is worked out once, when the screen opens: this screen has no country
        // picker, unlike Account Kit's, where the user could change the country before sending.
        callingCode.setText("+" + CountryCodes.getCountryCallingCode(countryIso));
        phoneInput = new EditText(this);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setText(phone);
        Button sendButton = new Button(this);
        sendButton.setText("Send code");
        codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setEnabled(false);
        verifyButton = new Button(this);
        verifyButton.setText("Verify");
        verifyButton.setEnabled(false);
        message = new TextView(this);
        layout.addView(callingCode);
        layout.addView(phoneInput);
        layout.addView(sendButton);
        layout.addView(codeInput);
        layout.addView(verifyButton);
        layout.addView(message);
        setContentView(layout);

        sendButton.setOnClickListener(v -> requestSms());
        verifyButton.setOnClickListener(v -> verifyCode());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private String fullPhoneNumber() {
        return "+" + CountryCodes.getCountryCallingCode(countryIso) + phoneInput.getText().toString().trim();
    }

    private void requestSms() {
        if (phoneInput.getText().toString().trim().isEmpty()) {
            message.setText("Enter your phone number");
            return;
        }
        if (configuration.smsWhitelist != null && !Arrays.asList(configuration.smsWhitelist).contains(countryIso)) {
            message.setText("SMS is not available for this country");
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("phone", fullPhoneNumber());
        if (configuration.smsProvider != null) {
            body.put("provider", configuration.smsProvider);
        }
        // The code is requested from the configured SMS URL rather than from Facebook's servers,
        // as Account Kit did; only a successful response unlocks the code field and Verify.
        post(configuration.smsUrl, body, new ResultListener() {
            @Override
            public void onResult(String response) {
                codeInput.setEnabled(true);
                verifyButton.setEnabled(true);
                message.setText("Code sent");
            }
        });
    }

    private void verifyCode() {
        // The verified number is also the login token the phone flows send on to v1/login.
        Map<String, String> body = new HashMap<>();
        body.put("phone", fullPhoneNumber());
        body.put("token", fullPhoneNumber());
        body.put("code", codeInput.getText().toString().trim());
        if (configuration.verifyType != null) {
            body.put("type", configuration.verifyType);
        }
        post(configuration.verifyUrl, body, new ResultListener() {
            @Override
            public void onResult(String response) {
                Intent data = new Intent();
                // Account Kit's result would carry an access token or authorization code; here it
                // carries the verify URL's raw body, with no error and not cancelled.
                data.putExtra("account_kit_log_in_result", new AccountKitLoginResult(response, null, false));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private interface ResultListener {
        void onResult(String response);
    }

    /**
     * Sends the JSON body off the main thread; a failed request leaves the screen open with an
     * error so the user can try again or go back.
     */
    private void post(final String url, final Map<String, String> body, final ResultListener listener) {
        new Thread(() -> {
            String result = null;
            try {
                NetworkApi networkApi = AccountKitController.getNetworkApi();
                NetworkApi.RequestSpec spec = networkApi.buildRequest(url, "POST", configuration.headers, new JSONObject(body).toString());
                Request request = new Request.Builder()
                        .url(url)
                        .headers(Headers.of(spec.getHeaders()))
                        .post(RequestBody.create(MediaType.parse("application/json"), spec.getBody()))
                        .build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                Response response = networkApi.sendRequest(client.newCall(request).execute(), spec.getPath());
                // A non-2xx status or a missing body gives null, so the user sees only the generic
                // failure text, never the server's own message.
                if (response.isSuccessful() && response.body() != null) {
                    result = response.body().string();
                }
            } catch (Exception e) {
                result = null;
            }
            final String answer = result;
            runOnUiThread(() -> {
                if (answer != null) {
                    listener.onResult(answer);
                } else {
                    message.setText("Request failed, try again");
                }
            });
        }).start();
    }
}
