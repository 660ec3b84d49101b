/*
 * Starts BackendServer on a free port before each test and stops it afterwards. Each request is
 * built by RequestSigner as the app builds it: the encryption flag, an optional token, GET or POST
 * mode, and the test host key. call sends the signed parameters as headers and returns the status
 * with the parsed JSON answer. login posts to v1/login and returns the session token that later
 * calls pass. The tests cover feed paging, a signed like request, and rejection of altered or
 * missing credentials.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.utils.EncryptionModes;
import com.mx.welvilor.utils.Md5Utils;
import com.mx.welvilor.utils.RequestSigner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in backend against requests signed and encrypted by RequestSigner for the test host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BackendServerTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for a free port; baseUrl reports the address that was actually bound.
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Status and JSON answer of one request signed by RequestSigner; tokenSent, when not null,
     * replaces the token header after signing.
     */
    private Object[] call(String method, String path, String token, String body, String tokenSent) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Every request carries the flag parameter with value "1"; the token is added only when
        // one is given.
        params.put(EncryptionModes.flagKey(), "1");
        if (token != null) {
            params.put(EncryptionModes.tokenKey(), token);
        }
        // GET and POST use different modes from EncryptionModes, and the parameters are signed
        // here, so any parameter changed afterwards no longer matches the signature.
        RequestSigner.SignedRequest signed = RequestSigner.buildSignedRequest(server.baseUrl() + path,
                method.equals("GET") ? EncryptionModes.forGet() : EncryptionModes.forPost(), params, body,
                EncryptionModes.getTestHostKey());
        if (tokenSent != null) {
            // Replacing the token after signing sends a token that differs from the one that was
            // signed; the 403 test depends on this.
            signed.getParams().put(EncryptionModes.tokenKey(), tokenSent);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(signed.getUrl()).openConnection();
        connection.setRequestMethod(method);
        // Each signed parameter becomes a request header.
        signed.getParams().forEach(connection::setRequestProperty);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(signed.getBody().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream when the status is 400 or above, so the
        // error stream is read in that case.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // An empty body becomes an empty JsonObject, so callers can always cast element 1; element
        // 0 is the boxed status code.
        return new Object[]{code, text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject()};
    }

    private String login(String type, String token) throws Exception {
        Object[] answer = call("POST", "v1/login", null, "{\"type\":\"" + type + "\",\"token\":\"" + token + "\"}", null);
        assertEquals(200, answer[0]);
        return ((JsonObject) answer[1]).get("token").getAsString();
    }

    @Test
    public void loginThenLikeShowsInTheNextFeed() throws Exception {
        String token = login("google", "g-1");

        JsonObject feed = (JsonObject) call("GET", "v1/tab/hot?v=1&size=2", token, null, null)[1];
        assertEquals(2, feed.getAsJsonArray("feeds").size());
        // With size=2, next is "2", the position where the following page starts.
        assertEquals("2", feed.get("next").getAsString());
        JsonObject first = feed.getAsJsonArray("feeds").get(0).getAsJsonObject();
        String id = first.get("id").getAsString();

        String curTime = "1700000000000";
        // The sign is the MD5 of the concatenated strings, computed here from the feed item's id
        // and the given cur_time.
        String sign = Md5Utils.md5("mx" + id + curTime + "short");
        assertEquals(200, call("POST", "v2/userprofile/count?cur_time=" + curTime + "&sign=" + sign, token,
                "{\"id\":\"" + id + "\",\"action\":\"like\",\"change\":1}", null)[0]);

        JsonObject item = (JsonObject) call("GET", "v1/feed?id=" + id, token, null, null)[1];
        // The like shows in the next read of the item: its count is one higher and islike is true.
        assertEquals(first.get("like_count").getAsLong() + 1, item.get("like_count").getAsLong());
        assertEquals(true, item.get("islike").getAsBoolean());
    }

    @Test
    public void rejectsChangedSignedParamsAndUnknownOrMissingTokens() throws Exception {
        String token = login("google", "g-2");
        // 403 for a token changed after signing, 401 for a token that is no session, and 401 for a
        // request with no token at all.
        assertEquals(403, call("GET", "v1/like", token, null, "someone-else")[0]);
        assertEquals(401, call("GET", "v1/tab/hot?v=1", "not-a-session", null, null)[0]);
        assertEquals(401, call("GET", "v2/cash/account", null, null, null)[0]);
    }
}
