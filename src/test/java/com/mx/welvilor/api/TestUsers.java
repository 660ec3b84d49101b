package com.mx.welvilor.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.torvitec.login.ui.LoginPendingActivity;

import com.mx.welvilor.BaseApp;

import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import com.mx.welvilor.utils.EncryptionModes;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Signs users in on the stand-in backend the way the login SDK ends a login: the login URL's
 * answer becomes the stored user (user_pref's user_info, which UserManager reads).
 */
public final class TestUsers {

    /** Logs in by phone; a number the backend doesn't know makes a new user. */
    public static UserInfo signIn(String phone) throws Exception {
        return signIn("phone", phone);
    }

    /** Logs in with this login type and token, as the login SDK does. */
    public static UserInfo signIn(String type, String token) throws Exception {
        TestBackend.url();
        String answer = HttpClient.syncPost(com.mx.welvilor.utils.ApiUrls.LOGIN_URL, new JSONObject().put("type", type).put("token", token).toString(),
                DeviceParams.getInstance().getParams()).body().string();
        UserInfo user = UserInfo.parse(answer);
        UserManager.logout(BaseApp.getAppContext());
        keep(user);
        return user;
    }

    /** Stores the user as the signed-in one (user_pref's user_info), as the login SDK does. */
    public static void keep(UserInfo user) {
        BaseApp.getAppContext().getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit()
                .putString("user_info", user.toJson()).commit();
    }

    /** A new user of its own, so tests sharing the one backend don't see each other's changes. */
    public static UserInfo signInNew() throws Exception {
        return signIn(newPhone());
    }

    /** A number no user has yet. */
    public static String newPhone() {
        return "+9170" + String.format("%08d", System.nanoTime() % 100_000_000L);
    }

    /** The seeded user's id, found through the app's search path. */
    public static String idOf(String name) throws Exception {
        return get("v2/user/search?name=" + name + "&size=20&next=&queryId=").getJSONArray("items").getJSONObject(0).getString("id");
    }

    /** The backend's answer to a GET of path (with its query) for the signed-in user. */
    public static JSONObject get(String pathAndQuery) throws Exception {
        return new JSONObject(HttpClient.syncGet(TestBackend.url() + pathAndQuery, null,
                DeviceParams.getInstance().getParams()).body().string());
    }

    /** The backend's answer to a GET or POST of path as the user with this token (none: signed out). */
    public static JSONObject api(String method, String path, String body, String token) throws Exception {
        Map<String, String> params = DeviceParams.getInstance().getParams();
        if (token != null) {
            params.put(EncryptionModes.tokenKey(), token);
        }
        String url = TestBackend.url() + path;
        return new JSONObject(("GET".equals(method) ? HttpClient.syncGet(url, body, params)
                : HttpClient.syncPost(url, body, params)).body().string());
    }

    /** A new Facebook user on the backend (its answer: the user with its token), not stored. */
    public static JSONObject newUser() throws Exception {
        return api("POST", "v1/login", "{\"type\":\"fb\",\"token\":\"fb-" + System.nanoTime() + "\"}", null);
    }

    /** The code the stand-in backend's v1/sms sends to the number. */
    public static String smsCode(String phone) {
        return String.format("%06d", Math.abs(phone.hashCode()) % 1_000_000);
    }

    /** The user on the phone screen: types the number (unless given), asks for the SMS, types the code. */
    public static void enterOnPhoneScreen(Activity from, String phone, String code) throws Exception {
        LoginPendingActivity pending = Robolectric.buildActivity(LoginPendingActivity.class,
                shadowOf(from).getNextStartedActivity()).create().get();
        ShadowActivity.IntentForResult screen = shadowOf(pending).getNextStartedActivityForResult();
        AccountKitActivity accountKit = Robolectric.buildActivity(AccountKitActivity.class, screen.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) accountKit.findViewById(android.R.id.content)).getChildAt(0);
        EditText codeInput = (EditText) form.getChildAt(3);
        if (phone != null) {
            ((EditText) form.getChildAt(1)).setText(phone);
        }
        form.getChildAt(2).performClick();
        await(codeInput::isEnabled);
        codeInput.setText(code);
        form.getChildAt(4).performClick();
        await(accountKit::isFinishing);
        shadowOf(pending).receiveResult(screen.intent, shadowOf(accountKit).getResultCode(), shadowOf(accountKit).getResultIntent());
    }

    /** Runs the main looper (its clock with real time) until done, waiting for the backend's answers in between. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
