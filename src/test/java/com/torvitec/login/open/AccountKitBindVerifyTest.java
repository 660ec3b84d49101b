/*
 * Runs UserManager's phone verify and bind flows end to end against the TestBackend, with a new
 * signed-in user for each test. Each test starts a request whose callback appends one string to
 * results. TestUsers.enterOnPhoneScreen then drives the phone screen, and await waits until a
 * result arrives. boundPhone reads the backend's cash account to show what the flow stored.
 */
package com.torvitec.login.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.mx.welvilor.api.TestUsers.await;
import static com.mx.welvilor.api.TestUsers.smsCode;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.TestUsers;
import com.mx.welvilor.cash.bean.CashAccountVerifyResponse;
import com.mx.welvilor.utils.ApiUrls;
import com.torvitec.login.bind.BindCallback;
import com.torvitec.login.bind.BindRequest;
import com.torvitec.login.verify.IVerifyCallback;
import com.torvitec.login.verify.VerifyRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * UserManager.bind / UserManager.verify (as CashAccountVerifier calls it) →
 * LoginPendingActivity → the Account Kit phone screen → v1/sms and v2/sms/verify of the stand-in
 * backend, signed by the app's NetworkApi for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountKitBindVerifyTest {

    /**
     * One entry per callback; the tests compare its whole text, so any extra or missing callback
     * fails them.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    /** The signed-in user's token: a bind stores the bind URL's answer as the user. */
    private String token;

    @Before
    public void signIn() throws Exception {
        // nanoTime makes the id unique, so each test signs in as a new backend user with no phone
        // bound yet.
        token = TestUsers.signIn("fb", "fb-" + System.nanoTime()).getToken();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The user on the phone screen: types the number (unless given), asks for the SMS, types the code. */
    private void enterOnPhoneScreen(String phone, String code) throws Exception {
        TestUsers.enterOnPhoneScreen(activity, phone, code);
        // Returns once any callback has added a result.
        await(() -> !results.isEmpty());
    }

    private String boundPhone() throws Exception {
        // Reads the "paytm" field of the signed-in user's cash account, which is empty until a
        // phone is bound.
        return TestUsers.api("GET", "v2/cash/account", null, token).getString("paytm");
    }

    private void verifyPayoutPhone(String code) {
        // With mcc 404, the number 9800000777 comes back as +919800000777 and is stored as
        // 91_9800000777, as the tests assert.
        UserManager.verify(activity, new VerifyRequest.Builder().smsUrl(ApiUrls.SMS_URL).verifyUrl(ApiUrls.SMS_VERIFY_URL)
                .verifyType("paytm").addHeaders(DeviceParams.getInstance().getParams()).limitMcc(true).mcc(404)
                .phoneNumber("9800000777").directVerify(true).build(), new IVerifyCallback() {
                    @Override public void onCancelled() { results.add("cancelled"); }
                    @Override public void onFailed() { results.add("failed"); }
                    @Override public void onSucceed(String data) {
                        CashAccountVerifyResponse response = CashAccountVerifyResponse.create(data);
                        results.add(response.isSuccess() + " " + response.phone + " " + response.errorMsg);
                    }
                });
    }

    @Test
    public void payoutPhoneVerifiedWithTheSmsCode() throws Exception {
        verifyPayoutPhone(smsCode("+919800000777"));
        enterOnPhoneScreen(null, smsCode("+919800000777"));

        assertEquals("[true +919800000777 null]", results.toString());
        assertEquals("91_9800000777", boundPhone());
        assertTrue(UserManager.isLogin());
    }

    @Test
    public void wrongCodeVerifiesNothing() throws Exception {
        // Chooses a code that cannot equal the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        String wrong = smsCode("+919800000777").equals("000000") ? "111111" : "000000";
        verifyPayoutPhone(wrong);
        enterOnPhoneScreen(null, wrong);

        // A wrong code still reaches onSucceed, but with isSuccess false, no phone and the
        // backend's error message, and nothing is bound.
        assertEquals("[false null wrong code]", results.toString());
        assertEquals("", boundPhone());
    }

    @Test
    public void phoneBoundToTheSignedInUser() throws Exception {
        UserManager.bind(activity, new BindRequest.Builder().checkUrl(ApiUrls.PRECHECK_URL).smsUrl(ApiUrls.SMS_URL)
                .bindUrl(ApiUrls.SMS_VERIFY_URL).loginUrl(ApiUrls.LOGIN_URL).addHeaders(DeviceParams.getInstance().getParams())
                .mcc(404).build(), new BindCallback() {
                    @Override public void onSuccess(String answer, boolean isRelogin) { results.add(answer + " " + isRelogin); }
                    @Override public void onFailed(boolean isRelogin) { results.add("failed"); }
                    @Override public void onCancelled() { results.add("cancelled"); }
                });
        // The bind request carries no phone number, so the number is typed on the screen.
        enterOnPhoneScreen("9800000555", smsCode("+919800000555"));

        // onSuccess receives the bind URL's raw JSON answer, with isRelogin false.
        assertEquals("[{\"status\":\"success\",\"phone\":\"+919800000555\"} false]", results.toString());
        assertEquals("91_9800000555", boundPhone());
    }
}
