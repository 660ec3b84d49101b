/*
 * Starts UserManager.phoneLoginPreCheck and then plays the system's part. It builds the
 * LoginPendingActivity that was started with type 6 and checks that this opened AccountKitActivity
 * for a result. It then returns an AccountKitLoginResult under the extra
 * "account_kit_log_in_result". The recorder shows how each answer maps to success, cancel or
 * failure. No server is started for the URLs, so the results depend on the answer alone.
 */
package com.torvitec.login.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.torvitec.login.ui.LoginPendingActivity;
import com.torvitec.login.verify.IVerifyCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone pre-check opens the phone screen through LoginPendingActivity and maps its
 * result onto the verify callback: an error outranks the cancelled flag, a missing answer fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginPreCheckTest {

    private final List<String> results = new ArrayList<>();

    private final IVerifyCallback recorder = new IVerifyCallback() {
        @Override public void onCancelled() { results.add("cancelled"); }
        @Override public void onFailed() { results.add("failed"); }
        @Override public void onSucceed(String token) { results.add("token " + token); }
    };

    private void preCheck(AccountKitLoginResult answer) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserManager.phoneLoginPreCheck(activity, new LoginRequest.Builder().loginType(LoginType.PHONE)
                .loginUrl("http://127.0.0.1:1/v2/user/precheck").smsUrl("http://127.0.0.1:1/v1/sms").mcc(404).build(), recorder);
        Intent pending = shadowOf(activity).getNextStartedActivity();
        // Type 6 is the task key; it is checked again at the end to confirm that the task was
        // cleared.
        assertEquals(6, pending.getIntExtra("type", 0));
        LoginPendingActivity pendingActivity = Robolectric.buildActivity(LoginPendingActivity.class, pending).create().get();

        ShadowActivity.IntentForResult phoneScreen = shadowOf(pendingActivity).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), phoneScreen.intent.getComponent().getClassName());
        shadowOf(pendingActivity).receiveResult(phoneScreen.intent, Activity.RESULT_OK,
                new Intent().putExtra("account_kit_log_in_result", answer));
        // Once the result is handled, no task remains under type 6.
        assertNull(UserManager.getTask(6));
    }

    @Test
    public void answerOfTheVerifyUrlIsTheToken() {
        // The answer string is passed whole to onSucceed as the token.
        preCheck(new AccountKitLoginResult("{\"new_user\":true,\"token\":\"+919800000001\",\"type\":\"plivo\"}", null, false));
        assertEquals("[token {\"new_user\":true,\"token\":\"+919800000001\",\"type\":\"plivo\"}]", results.toString());
    }

    @Test
    public void errorCancelAndEmptyAnswerAreMapped() {
        // Each call uses a new activity, and the results build up in call order. An error fails
        // even with the cancelled flag set. The cancelled flag alone cancels. No answer without
        // the flag fails.
        preCheck(new AccountKitLoginResult("{}", "wrong code", true));
        preCheck(new AccountKitLoginResult(null, null, true));
        preCheck(new AccountKitLoginResult(null, null, false));
        assertEquals("[failed, cancelled, failed]", results.toString());
    }
}
