/*
 * Round-trips the request-signing scheme. One signed POST is built per test with the test host
 * key. The tests check that its body decrypts with the key it carries, and that responses are
 * verified and decrypted against it. response builds a reply with a chosen mode header, signature
 * header and body, and sign computes a signature over given bytes with HmacSigner, keyed by the
 * request's key.
 */
package com.mx.welvilor.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.mx.welvilor.BaseApp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RequestSignerTest {

    /**
     * The same signed request serves both building and checking replies, because the response side
     * needs its key and key bytes.
     */
    private final RequestSigner.SignedRequest signed = RequestSigner.buildSignedRequest(
            "http://127.0.0.1/v1/feed", EncryptionModes.forPost(), new HashMap<>(), "{\"id\":\"1\"}",
            EncryptionModes.getTestHostKey());

    private Response response(int mode, String sign, byte[] body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/v1/feed").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header(EncryptionModes.encryptionModeKey(), String.valueOf(mode))
                .header(EncryptionModes.signatureKey(), sign)
                .body(ResponseBody.create(MediaType.get("application/json"), body))
                .build();
    }

    private String sign(byte[] plain) throws Exception {
        String key = signed.getKey();
        // The key goes in both as a string and as its bytes, as hmacSha1Chunks takes them. NO_WRAP
        // keeps a newline out of the header value.
        return Base64.encodeToString(HmacSigner.hmacSha1Chunks(key, key.getBytes(), plain), Base64.NO_WRAP);
    }

    @Test
    public void postBodyIsEncryptedAndSigned() throws Exception {
        // The signed body is a hex string, so it is turned back into bytes before decryption.
        byte[] encrypted = okio.ByteString.decodeHex(signed.getBody()).toByteArray();
        // Getting the original JSON back shows that the key and key bytes carried by the signed
        // request are the ones the body was encrypted with.
        byte[] plain = AesCrypto.aesDecrypt(encrypted, 0, encrypted.length, signed.getKey().getBytes(), signed.getKeyBytes());
        assertEquals("{\"id\":\"1\"}", new String(plain));
        assertEquals(true, signed.getParams().containsKey(EncryptionModes.signatureKey()));
        assertEquals(true, signed.getParams().containsKey(EncryptionModes.encryptedSecretKey()));
    }

    /** Mode 1: a good signature passes the body on; a bad one turns the answer into 555. */
    @Test
    public void signedResponseIsVerified() throws Exception {
        byte[] body = "{\"ok\":1}".getBytes();
        Response good = RequestSigner.verifyAndDecryptResponse(response(1, sign(body), body), signed);
        assertEquals(200, good.code());
        assertEquals("{\"ok\":1}", good.body().string());

        // A signature that does not match replaces the reply with code 555 and the message Fake
        // Server, instead of passing the body on.
        Response forged = RequestSigner.verifyAndDecryptResponse(response(1, "forged", body), signed);
        assertEquals(555, forged.code());
        assertEquals("Fake Server", forged.message());

        // A valid signature under mode 2 is still rejected with 555, so the mode header is checked
        // as well as the signature.
        Response badMode = RequestSigner.verifyAndDecryptResponse(response(2, sign(body), body), signed);
        assertEquals(555, badMode.code());
    }

    /** Mode 3: the body is decrypted with the request's key, gunzipped, then verified. */
    @Test
    public void encryptedResponseIsDecrypted() throws Exception {
        byte[] plain = "{\"feeds\":[]}".getBytes();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(plain);
        }
        byte[] z = zipped.toByteArray();
        byte[] cipher = AesCrypto.aesEncrypt(z, 0, z.length, signed.getKey().getBytes(), signed.getKeyBytes());
        // The signature is computed over the plain JSON, the form left after decrypting and
        // gunzipping, not over the cipher or gzip bytes.
        Response res = RequestSigner.verifyAndDecryptResponse(response(3, sign(plain), cipher), signed);
        assertEquals(200, res.code());
        assertEquals("{\"feeds\":[]}", res.body().string());
    }
}
