/*
 * Drives a Facebook login through UserManager without the Facebook app. The login step builds the
 * LoginPendingActivity from the intent that was started and checks that it opened FacebookActivity
 * for a result. It then returns a result code and, on success, a token result made by the SDK's
 * own factory. After that it polls the main looper until the recorder reports. tearDown cancels
 * and unregisters callbacks so that UserManager's static state does not carry over into the next
 * test.
 */
package com.torvitec.login.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.TestBackend;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.ui.LoginPendingActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * UserManager.login(FACEBOOK) → LoginPendingActivity → Facebook LoginManager → the
 * FacebookActivity's result → the access token posted to v1/login of the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private final List<String> results = new ArrayList<>();

    private final ILoginCallback recorder = new ILoginCallback() {
        @Override public void onCancelled() { results.add("cancelled"); }
        @Override public void onFailed() { results.add("failed"); }
        @Override public boolean onPrepareRequest() { return true; }
        @Override public void onSucceed(UserInfo userInfo) { results.add("user " + userInfo.getId()); }
    };

    @After
    public void tearDown() {
        UserManager.cancel();
        UserManager.unregisterAllLoginCallbacks();
    }

    /** Starts the login and answers the Facebook screen with resultCode and, for OK, a token. */
    private void login(int resultCode, String fbToken) throws Exception {
        // Base URL of the TestBackend; the login and SMS paths are appended to it.
        String base = TestBackend.url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserManager.registerLoginCallback(recorder);
        UserManager.login(activity, new LoginRequest.Builder().loginType(LoginType.FACEBOOK)
                .loginUrl(base + "v1/login").smsUrl(base + "v1/sms").addHeaders(DeviceParams.getInstance().getParams()).build());
        // Only create() is called; receiveResult below then delivers onActivityResult to this
        // instance.
        LoginPendingActivity pending = Robolectric.buildActivity(LoginPendingActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();

        ShadowActivity.IntentForResult fbScreen = shadowOf(pending).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", fbScreen.intent.getComponent().getClassName());
        Intent data = null;
        if (fbToken != null) {
            // LoginClient is package-private: the SDK's own factory makes the result it would return.
            Parcelable request = fbScreen.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            // The expiry is Long.MAX_VALUE milliseconds, so the token never counts as expired
            // during the test.
            AccessToken token = new AccessToken(fbToken, "0", "fb-42", Collections.singleton("public_profile"),
                    null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(Long.MAX_VALUE), new Date(), new Date());
            // Looked up by the request's runtime class and made accessible, because the method is
            // not public.
            Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            tokenResult.setAccessible(true);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        }
        shadowOf(pending).receiveResult(fbScreen.intent, resultCode, data);
        // The pending activity finishes as soon as it has handled the result, whether OK or
        // cancelled.
        assertTrue(pending.isFinishing());
        // Waits up to 400 × 25 ms, about 10 seconds, idling the main looper each time so that the
        // callback posted after the backend answers can run.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void facebookTokenLogsInANewBackendUser() throws Exception {
        // A token unique to this run makes the backend create a new user, which is why
        // isFirstLogin is expected.
        login(Activity.RESULT_OK, "fb-token-" + System.nanoTime());

        UserInfo stored = UserManager.getUserInfo();
        // Exactly one success callback is expected, and it must carry the same id as the user
        // stored afterwards.
        assertEquals(Collections.singletonList("user " + stored.getId()), results);
        assertFalse(stored.getId().isEmpty());
        assertEquals("facebook", stored.getType());
        assertTrue(stored.isFirstLogin());
        assertTrue(UserManager.isLogin());
    }

    @Test
    public void cancelledFacebookScreenLogsNobodyIn() throws Exception {
        // A cancelled screen returns no data, and the only callback is onCancelled.
        login(Activity.RESULT_CANCELED, null);

        assertEquals("[cancelled]", results.toString());
        assertFalse(UserManager.isLogin());
    }
}
