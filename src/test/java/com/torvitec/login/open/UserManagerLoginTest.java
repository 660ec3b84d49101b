/*
 * Runs a Google login through UserManager against a local HTTP server that serves the login URL.
 * setUp provides the Play services version meta-data and starts the server. The server records the
 * method, three headers and the body of each request, and answers with a fixed user at a status
 * the test can change. startGoogleLogin calls init on UserManager with a NetworkApi that adds a
 * header and records the path, then builds the LoginPendingActivity. deliverSignIn returns the
 * sign-in screen's result, awaitResult polls until the recorder reports, and tearDown stops the
 * server and clears UserManager.
 */
package com.torvitec.login.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.sun.net.httpserver.HttpServer;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.ui.LoginPendingActivity;

import app.network.NetworkApi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * UserManager.login → LoginManager2 → LoginProviderFactory → GoogleLoginProvider →
 * LoginPendingActivity → sign-in result → POST login URL built through NetworkApi → UserInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerLoginTest {

    /**
     * Bound to a free port chosen by the system, and stopped after each test.
     */
    private HttpServer server;
    /**
     * Filled on the server's thread, so additions are synchronized; the test reads it only after
     * awaitResult.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Read by the handler on each request; a test sets it before logging in to make the server
     * reject the request.
     */
    private int status = 200;
    private final List<String> results = new ArrayList<>();
    /**
     * Each path passed to sendRequest, in order.
     */
    private final List<String> pathsSent = new ArrayList<>();

    private final ILoginCallback recorder = new ILoginCallback() {
        @Override public void onCancelled() { results.add("cancelled"); }
        @Override public void onFailed() { results.add("failed"); }
        @Override public boolean onPrepareRequest() { return true; }
        @Override public void onSucceed(UserInfo userInfo) { results.add("user " + userInfo.getId()); }
    };

    /** Stands in for the App's signer: adds a header and names the path sendRequest gets. */
    private final NetworkApi networkApi = new NetworkApi() {
        @Override
        public Response sendRequest(Response response, String path) {
            pathsSent.add(path);
            return response;
        }

        @Override
        public RequestSpec buildRequest(String url, String method, Map<String, String> headers, String body) {
            // Copies the headers before adding x-signed, which carries the method. The server
            // records it, and the test expects POST in it.
            Map<String, String> signed = new HashMap<>(headers);
            signed.put("x-signed", method);
            return new RequestSpec(signed, body, "v1/login");
        }
    };

    @Before
    public void setUp() throws IOException {
        // Normally merged from play-services-basement's manifest.
        Application app = RuntimeEnvironment.getApplication();
        // Play services reads its version from this meta-data; without it the availability check
        // would find no version.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/login", exchange -> {
            // The body is read in full before the response is sent.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                // Line format: method, x-loginsdk-version, x-device, x-signed, body; the test
                // later parses the body from the first '{'.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("x-loginsdk-version")
                        + " " + exchange.getRequestHeaders().getFirst("x-device") + " "
                        + exchange.getRequestHeaders().getFirst("x-signed") + " " + body);
            }
            byte[] answer = "{\"id\":\"u7\",\"type\":\"google\",\"token\":\"t-7\",\"name\":\"Ann\"}".getBytes(StandardCharsets.UTF_8);
            // The same user JSON is sent at any status, so in the rejected test only the status
            // can lead to failure.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // UserManager keeps its state statically, so it is reset here to keep tests independent.
        UserManager.cancel();
        UserManager.unregisterAllLoginCallbacks();
    }

    private LoginPendingActivity startGoogleLogin(Activity activity) {
        UserManager.init(activity, networkApi);
        UserManager.registerLoginCallback(recorder);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        UserManager.login(activity, new LoginRequest.Builder().loginType(LoginType.GOOGLE)
                .loginUrl(base + "v1/login").smsUrl(base + "v1/sms").addHeader("x-device", "d1").build());

        Intent pending = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginPendingActivity.class.getName(), pending.getComponent().getClassName());
        return Robolectric.buildActivity(LoginPendingActivity.class, pending).create().get();
    }

    /** The sign-in screen's answer, delivered to LoginPendingActivity as the system would. */
    private void deliverSignIn(LoginPendingActivity pendingActivity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult signIn = shadowOf(pendingActivity).getNextStartedActivityForResult();
        assertEquals(65281, signIn.requestCode);
        shadowOf(pendingActivity).receiveResult(signIn.intent, resultCode, data);
        assertTrue(pendingActivity.isFinishing());
    }

    private static Intent googleAccount() {
        // An account whose id token is "google-id-token", which the login body must carry, with an
        // expiry of Long.MAX_VALUE.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("42", "google-id-token", null, null, null, null, null,
                Long.MAX_VALUE, "obfuscated-42", new HashSet<>());
        // The result is returned under the extra "googleSignInAccount".
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private void awaitResult() throws InterruptedException {
        // Waits up to 200 × 25 ms, about 5 seconds, idling the main looper between checks.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void googleSignInTokenIsPostedAndTheUserStored() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        deliverSignIn(startGoogleLogin(activity), Activity.RESULT_OK, googleAccount());
        awaitResult();

        assertEquals("[user u7]", results.toString());
        // The recorded line ends with the request body, which starts at the first '{'.
        JSONObject body = new JSONObject(requests.get(0).substring(requests.get(0).indexOf('{')));
        assertEquals("google", body.getString("type"));
        assertEquals("google-id-token", body.getString("token"));
        // The recorded line must read method POST, SDK version header 142, device header d1 and
        // signed header POST.
        assertTrue(requests.get(0).startsWith("POST 142 d1 POST "));
        assertEquals("[v1/login]", pathsSent.toString());
        assertTrue(UserManager.isLogin());
        assertEquals("t-7", UserManager.getUserInfo().getToken());
        // The login task under type 2 is cleared once the login completes.
        assertNull(UserManager.getTask(2));
    }

    @Test
    public void cancelledSignInSendsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        deliverSignIn(startGoogleLogin(activity), Activity.RESULT_CANCELED, null);

        assertEquals("[cancelled]", results.toString());
        // The cancel callback is already present without waiting, and the server received no
        // request.
        assertTrue(requests.isEmpty());
        assertFalse(UserManager.isLogin());
        assertNull(UserManager.getTask(2));
    }

    @Test
    public void rejectedLoginFailsAndStoresNoUser() throws Exception {
        // The server answers 401 with the usual user body, and the login must still fail and store
        // nobody.
        status = 401;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        deliverSignIn(startGoogleLogin(activity), Activity.RESULT_OK, googleAccount());
        awaitResult();

        assertEquals("[failed]", results.toString());
        assertFalse(UserManager.isLogin());
    }
}
