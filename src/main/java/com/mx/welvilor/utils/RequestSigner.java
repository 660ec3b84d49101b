/*
 * Signs outgoing API requests and verifies or decrypts their responses. buildSignedRequest adds
 * time, nonce and mode parameters. It HMAC-signs url, method, selected parameter values and body
 * with a fresh random hex key, RSA-encrypts that key with the caller's public key, and
 * AES-encrypts the body. The returned SignedRequest keeps the hex key and derived key bytes.
 * verifyAndDecryptResponse needs exactly these to check the matching response and, in mode 3, to
 * decrypt it. Responses with an unknown mode, no signature or a mismatched signature come back
 * with status 555.
 */
package com.mx.welvilor.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.analytics.InstallId;
import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.exception.DecryptException;
import com.mx.welvilor.exception.EncryptException;
import com.mx.welvilor.exception.GuardException;
import com.mx.welvilor.exception.SignatureException;

import app.tracking.Tracker;
import app.common.core.crypto.KeyDerivation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okio.BufferedSource;
import okio.Okio;

public class RequestSigner {

    /**
     * Derives a per-request key from the install id and random bytes.
     */
    private static String buildSignKey() {
        // The nonce: the install id plus 16 fresh random bytes in hex, passed through
        // KeyDerivation, so it differs on each call.
        return KeyDerivation.derive(InstallId.getInstallId(BaseApp.getAppContext())
                + HexUtils.toHex(RandomBytes.randomBytes(16)));
    }

    /**
     * Keeps the headers and body of the given response and replaces only the status code and
     * message, so callers see a non-2xx result.
     */
    private static Response makeFakeResponse(Response response) {
        Response.Builder builder = response.newBuilder();
        builder.code(555);
        builder.message("Fake Server");
        return builder.build();
    }

    public static Response verifyAndDecryptResponse(Response response, SignedRequest signedRequest)
            throws IOException, GuardException {
        // With no encryption-mode header the response is treated as unprotected and returned
        // unchanged.
        String encVersion = response.header(EncryptionModes.encryptionModeKey());
        if (TextUtils.isEmpty(encVersion)) {
            return response;
        }

        int encryption;
        try {
            encryption = Integer.parseInt(encVersion);
        } catch (Exception e) {
            encryption = -1; // make fake response.
        }
        // Only mode 1 (signature only) and mode 3 (encryption plus signature) are accepted. Any
        // other value, including an unparsable one mapped to -1, yields the 555 response.
        if (encryption != 1 && encryption != 3) {
            return makeFakeResponse(response);
        }

        String sign = response.header(EncryptionModes.signatureKey());
        if (TextUtils.isEmpty(sign)) {
            return makeFakeResponse(response);
        }

        ResponseBody fullBody = response.body();
        // An absent or empty body is returned without a signature check. An unknown length (-1)
        // does not take this branch, so the body is still read and checked.
        if (fullBody == null || fullBody.contentLength() == 0) {
            return response;
        }

        MediaType mediaType = fullBody.contentType();
        // bytes() consumes the one-shot body, so every branch below must attach a new
        // RawResponseBody built from content.
        byte[] content = fullBody.bytes();
        // This must be the hex key generated in buildSignedRequest for this same request, or
        // verification fails.
        String key = signedRequest.getKey();

        if (encryption == 1) {
            // encryption mode 1. just do signature verify.
            byte[] computedSign;
            try {
                // The digest is compared as Base64 without line wrapping, the same form as the
                // signature header.
                computedSign = HmacSigner.hmacSha1Chunks(key, key.getBytes(), content);
            } catch (Exception e) {
                throw new SignatureException(e);
            }
            if (!TextUtils.equals(Base64.encodeToString(computedSign, Base64.NO_WRAP), sign)) {
                // verify failed, make a fake response.
                Response.Builder builder = makeFakeResponse(response).newBuilder();
                // The 555 response still carries the original bytes, so callers can read them.
                builder.body(new RawResponseBody(mediaType, content.length, content));
                return builder.build();
            }
            Response.Builder builder = response.newBuilder();
            builder.body(new RawResponseBody(mediaType, content.length, content));
            return builder.build();
        } else {
            // encryption mode 3. do decryption and signature verify.
            byte[] decryptedGzip;
            try {
                // Uses the hex key's bytes plus the keyBytes derived from the request's nonce; any
                // failure is rethrown as DecryptException.
                decryptedGzip = AesCrypto.aesDecrypt(
                        content, 0, content.length, key.getBytes(),
                        signedRequest.getKeyBytes());
            } catch (Exception e) {
                throw new DecryptException(e);
            }
            byte[] computedSign;
            // The decrypted payload is gzip, and the signature covers the decompressed bytes, so
            // the order must stay decrypt, gunzip, verify. A gunzip failure propagates as
            // IOException.
            byte[] decryptedContent = GzipUtils.gunzip(decryptedGzip);
            try {
                computedSign = HmacSigner.hmacSha1Chunks(key, key.getBytes(), decryptedContent);
            } catch (Exception e) {
                throw new SignatureException(e);
            }
            if (!TextUtils.equals(Base64.encodeToString(computedSign, Base64.NO_WRAP), sign)) {
                // verify failed, make a fake response.
                Response.Builder builder = makeFakeResponse(response).newBuilder();
                // On a mismatch the body is the still-encrypted content, not the decrypted data.
                builder.body(new RawResponseBody(mediaType, content.length, content));
                return builder.build();
            }
            Response.Builder builder = response.newBuilder();
            // Rewrites the header named by contentLengthKey() to the decompressed size, so it
            // agrees with the new body.
            builder.header(EncryptionModes.contentLengthKey(), String.valueOf(decryptedContent.length));
            builder.body(new RawResponseBody(mediaType, decryptedContent.length, decryptedContent));
            return builder.build();
        }
    }

    /**
     * In-memory ResponseBody with a fixed content type and length. Its one source is created in
     * the constructor and returned on every call, so the bytes can be read only once.
     */
    private static class RawResponseBody extends ResponseBody {

        private final MediaType contentType;

        private final long contentLength;

        private BufferedSource source;

        private RawResponseBody(MediaType contentType, long contentLength, byte[] contentBytes) {
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.source = Okio.buffer(Okio.source(new ByteArrayInputStream(contentBytes)));
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            return contentLength;
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }

    /**
     * params must be non-null because it is copied into a new HashMap; the caller's map is left
     * untouched. pubKey must be Base64 X.509 RSA key data, or RsaUtils throws RuntimeException.
     */
    public static SignedRequest buildSignedRequest(String url, String method, Map<String, String> params,
                                                   String body, String pubKey) {

        SignedRequest signedRequest = new SignedRequest();
        signedRequest.url = url;

        // server time sync state and server time.
        Map<String, String> allParams = new HashMap<>(params);
        // The time-sync flag and server time go into the parameters; the timestamp is part of the
        // signature below.
        allParams.put(EncryptionModes.timeSyncedKey(), HttpClient.isServerTimeSynced() ? "1" : "0");
        allParams.put(EncryptionModes.timestampKey(), String.valueOf(HttpClient.getServerTime()));

        String signKeyHex = buildSignKey();
        // The nonce is also the seed for the body-encryption key bytes derived further down.
        allParams.put(EncryptionModes.nonceKey(), signKeyHex);

        // encryption mode.
        allParams.put(EncryptionModes.encryptionModeKey(), String.valueOf(1));

        allParams.put(EncryptionModes.sixteenthSignedKey(), String.valueOf(1));

        // RSA encrypted AES key
        String aesKeyHex = HexUtils.toHex(RandomBytes.randomBytes(32));
        // The hex string, not the raw bytes, is RSA-encrypted, used as the HMAC key, and later
        // used to check the response.
        signedRequest.key = aesKeyHex;
        String rsaEncrypted = RsaUtils.rsaEncryptBase64(aesKeyHex.getBytes(), pubKey);

        // sign
        StringBuilder signString = new StringBuilder(url);
        // The signature input is url, then method, then values in a fixed key order, then the
        // body; missing or empty values add nothing. E.g. url u, method GET, timestamp 100, nonce
        // n, body b and no other signed values gives "uGET100n1b", where the 1 is the sixteenth
        // value.
        signString.append(method);
        appendParam(signString, allParams, EncryptionModes.timestampKey());
        appendParam(signString, allParams, EncryptionModes.nonceKey());
        appendParam(signString, allParams, EncryptionModes.thirdSignedKey());
        appendParam(signString, allParams, EncryptionModes.fourthSignedKey());
        appendParam(signString, allParams, EncryptionModes.fifthSignedKey());
        appendParam(signString, allParams, EncryptionModes.sixthSignedKey());
        appendParam(signString, allParams, EncryptionModes.seventhSignedKey());
        appendParam(signString, allParams, EncryptionModes.eighthSignedKey());
        appendParam(signString, allParams, EncryptionModes.ninthSignedKey());
        appendParam(signString, allParams, EncryptionModes.tenthSignedKey());
        appendParam(signString, allParams, EncryptionModes.eleventhSignedKey());
        appendParam(signString, allParams, EncryptionModes.twelfthSignedKey());
        appendParam(signString, allParams, EncryptionModes.thirteenthSignedKey());
        appendParam(signString, allParams, EncryptionModes.fourteenthSignedKey());
        appendParam(signString, allParams, EncryptionModes.fifteenthSignedKey());
        appendParam(signString, allParams, EncryptionModes.sixteenthSignedKey());
        if (!TextUtils.isEmpty(body)) {
            signString.append(body);
        }
        try {
            // The encrypted key and signature parameters are added only when signing succeeds; if
            // it throws, neither is added.
            String sign = HmacSigner.hmacSha1Base64(signString.toString().getBytes(), aesKeyHex);
            allParams.put(EncryptionModes.encryptedSecretKey(), rsaEncrypted);
            allParams.put(EncryptionModes.signatureKey(), sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        signedRequest.params = allParams;

        // encrypt body
        signedRequest.bodyText = body;
        // Derived from the nonce string and stored, so verifyAndDecryptResponse can decrypt mode-3
        // responses.
        byte[] aesKey = KeyDerivation.deriveBytes(signKeyHex.getBytes());
        signedRequest.keyBytes = aesKey;
        // An empty body skips encryption; bodyText then stays as given, and getBody turns null
        // into an empty string.
        if (!TextUtils.isEmpty(body)) {
            try {
                byte[] bodyBytes = body.getBytes();
                String encrypted2hex = HexUtils.toHex(AesCrypto.aesEncrypt(bodyBytes, 0,
                        bodyBytes.length, aesKeyHex.getBytes(), aesKey));

                // Replaces the plaintext with hex ciphertext. If encryption throws, the plaintext
                // is kept and the error is only sent to Tracker.
                signedRequest.bodyText = encrypted2hex;
            } catch (Exception e) {
                Tracker.trackException(new EncryptException(e));
            }
        }
        return signedRequest;
    }


    /**
     * Produced only by buildSignedRequest. key and keyBytes must be kept for checking the response
     * to this request.
     */
    public static class SignedRequest {

        private String url;

        private Map<String, String> params;

        private String bodyText;

        private String key;

        private byte[] keyBytes;

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public byte[] getKeyBytes() {
            return keyBytes;
        }

        public String getBody() {
            return bodyText == null ? "" : bodyText;
        }
    }

    // internal use only.
    private static void appendParam(StringBuilder signStringBuilder, Map<String, String> params, String key) {
        // Null and empty values add nothing, so a missing parameter and an empty one produce the
        // same signature input.
        String value = params.get(key);
        if (!TextUtils.isEmpty(value)) {
            signStringBuilder.append(value);
        }
    }
}
