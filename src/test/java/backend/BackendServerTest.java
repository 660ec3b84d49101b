package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mx.welvilor.utils.AesCrypto;
import com.mx.welvilor.utils.EncryptionModes;
import com.mx.welvilor.utils.HexUtils;
import com.mx.welvilor.utils.HmacSigner;
import com.mx.welvilor.utils.RandomBytes;
import com.mx.welvilor.utils.RsaUtils;

import app.common.core.crypto.KeyDerivation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in backend against requests signed and encrypted the way RequestSigner builds them
 * (with the protocol classes EncryptionModes, KeyDerivation and HexUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Status and body of one request; tamper changes the body after signing. */
    private Object[] call(String method, String url, String token, String body, boolean tamper) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(EncryptionModes.flagKey(), "1");
        if (token != null) {
            params.put(EncryptionModes.tokenKey(), token);
        }
        params.put(EncryptionModes.timeSyncedKey(), "0");
        params.put(EncryptionModes.timestampKey(), String.valueOf(System.currentTimeMillis()));
        String nonce = KeyDerivation.derive("install-id" + HexUtils.toHex(RandomBytes.randomBytes(16)));
        params.put(EncryptionModes.nonceKey(), nonce);
        params.put(EncryptionModes.encryptionModeKey(), "1");
        params.put(EncryptionModes.sixteenthSignedKey(), "1");
        String aesKeyHex = HexUtils.toHex(RandomBytes.randomBytes(32));
        StringBuilder signed = new StringBuilder(url).append(method.equals("GET") ? EncryptionModes.forGet() : EncryptionModes.forPost());
        for (String key : new String[]{EncryptionModes.timestampKey(), EncryptionModes.nonceKey(),
                EncryptionModes.thirdSignedKey(), EncryptionModes.fourthSignedKey(), EncryptionModes.fifthSignedKey(),
                EncryptionModes.sixthSignedKey(), EncryptionModes.seventhSignedKey(), EncryptionModes.eighthSignedKey(),
                EncryptionModes.ninthSignedKey(), EncryptionModes.tenthSignedKey(), EncryptionModes.eleventhSignedKey(),
                EncryptionModes.twelfthSignedKey(), EncryptionModes.thirteenthSignedKey(),
                EncryptionModes.fourteenthSignedKey(), EncryptionModes.fifteenthSignedKey(),
                EncryptionModes.sixteenthSignedKey()}) {
            if (params.get(key) != null) {
                signed.append(params.get(key));
            }
        }
        signed.append(body);
        params.put(EncryptionModes.encryptedSecretKey(), RsaUtils.rsaEncryptBase64(aesKeyHex.getBytes(), EncryptionModes.getTestHost()));
        params.put(EncryptionModes.signatureKey(), HmacSigner.hmacSha1Base64(signed.toString().getBytes(), aesKeyHex));
        String sent = tamper ? body.replace("google", "facebook") : body;
        byte[] plain = sent.getBytes();
        String encrypted = sent.isEmpty() ? "" : HexUtils.toHex(AesCrypto.aesEncrypt(plain, 0, plain.length,
                aesKeyHex.getBytes(), KeyDerivation.deriveBytes(nonce.getBytes())));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        params.forEach(connection::setRequestProperty);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encrypted.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Object[]{code, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()};
    }

    @Test
    public void loginThenLikeShowsInTheNextFeed() throws Exception {
        String base = server.baseUrl();
        Object[] login = call("POST", base + "v1/login?cur_time=1", null, "{\"type\":\"google\",\"token\":\"g-1\"}", false);
        assertEquals(200, login[0]);
        JsonObject user = (JsonObject) login[1];
        assertEquals(true, user.get("first_login").getAsBoolean());
        String token = user.get("token").getAsString();

        JsonObject feed = (JsonObject) call("GET", base + "v1/tab/hot?v=1&next=&size=2", token, "", false)[1];
        assertEquals(2, feed.getAsJsonArray("feeds").size());
        assertEquals("2", feed.get("next").getAsString());
        JsonObject first = feed.getAsJsonArray("feeds").get(0).getAsJsonObject();
        String id = first.get("id").getAsString();
        long likes = first.get("like_count").getAsLong();

        String curTime = "1700000000000";
        String sign = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest(("mx" + id + curTime + "short").getBytes())));
        Object[] like = call("POST", base + "v2/userprofile/count?cur_time=" + curTime + "&sign=" + sign, token,
                "{\"id\":\"" + id + "\",\"action\":\"like\",\"change\":1}", false);
        assertEquals(200, like[0]);

        JsonObject item = (JsonObject) call("GET", base + "v1/feed?id=" + id, token, "", false)[1];
        assertEquals(likes + 1, item.get("like_count").getAsLong());
        assertEquals(true, item.get("islike").getAsBoolean());
    }

    @Test
    public void rejectsBadSignatureAndUnknownToken() throws Exception {
        String base = server.baseUrl();
        assertEquals(403, call("POST", base + "v1/login", null, "{\"type\":\"google\",\"token\":\"g-1\"}", true)[0]);
        assertEquals(401, call("GET", base + "v1/tab/hot?v=1", "not-a-session", "", false)[0]);
        assertEquals(401, call("GET", base + "v2/cash/account", null, "", false)[0]);
    }
}
