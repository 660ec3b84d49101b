/*
 * Checks HttpClient against the shared TestBackend. The first test makes a signed GET with no
 * extra parameters and expects a 200 with a non-empty JSON object. The second sends a session
 * token the backend doesn't know and expects a 401 that reaches the registered unauthorized
 * listener exactly once. TestBackend.url() also writes the backend's address into selected_server,
 * so DeviceParams must agree with it.
 */
package com.mx.welvilor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.utils.EncryptionModes;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HttpClientTest {

    /** 9.7 / 13.9: a signed GET is accepted by the backend, which checks the signature. */
    @Test
    public void signedRequestReachesBackend() throws Exception {
        // url() starts the backend on first use and points selected_server at it; the two asserts
        // prove the DeviceParams singleton read that same address and pairs it with the test host
        // key the backend verifies signatures with.
        String base = TestBackend.url();
        assertEquals(base, DeviceParams.getInstance().getServer());
        assertEquals(EncryptionModes.getTestHostKey(), DeviceParams.getInstance().getServerPublicKey());

        // Neither a body nor a parameter map is passed, so the request carries only what
        // HttpClient adds itself.
        Response response = HttpClient.syncGet(base + "v2/config", null, null);
        assertEquals(200, response.code());
        assertTrue(new JSONObject(response.body().string()).length() > 0);
    }

    /** 0.2: a 401 (unknown user token) reaches the unauthorized listener. */
    @Test
    public void unauthorizedResponseNotifiesListener() throws Exception {
        String base = TestBackend.url();
        AtomicInteger calls = new AtomicInteger();
        // The listener is set through a static method, so the finally block clears it to keep this
        // counter from outliving the test.
        HttpClient.setUnauthorizedListener(calls::incrementAndGet);
        try {
            // The parameter map holds only the token key, set to a value no login produced;
            // exactly one call on a single 401 means one notification per response.
            Response response = HttpClient.syncGet(base + "v2/config", null,
                    Collections.singletonMap(EncryptionModes.tokenKey(), "not-a-session"));
            assertEquals(401, response.code());
            assertEquals(1, calls.get());
        } finally {
            HttpClient.setUnauthorizedListener(null);
        }
    }
}
