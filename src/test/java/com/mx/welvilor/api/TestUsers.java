package com.mx.welvilor.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mx.welvilor.BaseApp;

import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import com.mx.welvilor.utils.EncryptionModes;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Signs users in on the stand-in backend the way the login SDK ends a login: the login URL's
 * answer becomes the stored user (user_pref's user_info, which UserManager reads).
 */
public final class TestUsers {

    /** Logs in by phone; a number the backend doesn't know makes a new user. */
    public static UserInfo signIn(String phone) throws Exception {
        TestBackend.url();
        String answer = HttpClient.syncPost(com.mx.welvilor.utils.ApiUrls.LOGIN_URL, new JSONObject().put("type", "phone").put("token", phone).toString(),
                DeviceParams.getInstance().getParams()).body().string();
        UserInfo user = UserInfo.parse(answer);
        UserManager.logout(BaseApp.getAppContext());
        BaseApp.getAppContext().getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit()
                .putString("user_info", user.toJson()).commit();
        return user;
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

    /** Runs the main looper (its clock with real time) until done, waiting for the backend's answers in between. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
