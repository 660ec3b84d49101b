package backend;

import com.mx.welvilor.utils.EncryptionModes;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the app's request protocol (com.mx.welvilor.utils.RequestSigner): recovers
 * the request's AES key with the test host's private key, decrypts the body and checks the
 * signature.
 */
final class RequestProtocol {

    /** Private half of EncryptionModes.getTestHostKey() (PKCS#8, Base64). */
    private static final String TEST_HOST_PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCub4OxCyOXvtt59EcBB53LRHYpKJ47Ow/IaBTCILWFTUlppewquagOkojdk7oTvSRq57izJhoLnfELMo41K6WqFxRerG/m1lQ4kS078yZqFhLjmweexygW9VI49t+QoRTCtPjW/0Ki7If37Fjtv5cuJboIgxMxC+dkPvs3eS12q+EvZ+x7Uzr6O86WZM2n2J2hXJaPolEVpJrW3leu1swgQdQdhsgPWOEJLpRBXdH3U8VDbjHZ/txY3Ov09Af0PHnOHr23g225Q1VXbwckxKYGEqADJ9W+HK9GcLzUorCKtXKo1rwR2tRxk9NVK41iyqxe6Y87GykyjZVePi9qvN1bAgMBAAECggEADKLG8mGkYwJDWdLVL4DpI4FcSEaV972jVHKEFm/rvLIVjR6k1fXiJtp8kAVHtG6+HzRiXJZE/e4KBc3UUvIZEd747ca/ltD6nUJlX9nEQM93VmxNIZy7QOmydBS5RMicyi7CQkJcn5RTLfI9muaHDnCGYl/d8wgx63QYgWZr+0cz/3PjTUOtZPzJWjGwBrYnZEctDO86wr2qJJr1HSGUIr+muFFkzJZuCS9aQMloY/dhCyRarNacBEb+ORDR56tjuhHM5Naw+nu8ewk2XMluvOKDSAW2FdMvhCBwyPL1NW2JtT/Qpn9GtlzSZgQtj5hS33ZgaDgFW+mCPZU+WS5Q0QKBgQD1AUu3Sr1XmpN01FZL6VSt4G6G9AwcW8ce6zLynO+Z1br/1DES0AN4rEvV70rorhy9DawXEfe6QxJ7azpqZvJbEbSNBd5gOW68bDIz9617yysrpfowMpgrTEo4c3OmEz86Xs3gvizX5P7K5+9dGiOABzFc2mH409Qfj5ZU+ZakSQKBgQC2Q33uh69hYV+ZaUjPAcVRzAd+2PhEeTgrWp5e/kfNtGm9Ig+fKTkeJASQC8vnsPTCNbRU2O8XOxsYFpgvGXSD+F8oxpb3f+ZXIf+AmLk7pCwc2/RiU5Ki1ludneJMVJuoVW1z1FNGTf2NDoYZMeR1uTkB3ikVPStL/UutyphsgwKBgGOj5EQl3D0tezyvQm1a9npEZQ7zX52E4cU8SBsNIhCBMKzsggyxlkfUYn8d82wPq1ZjohI713Dj6DdTU42EUpog6DnWIismEFgG9J/X4bEP3n3A4bAKU4KAY0r0ARuQhk1Z0wbMsPYYhlrE2r8Va0ydIEEv+1oz4/f18GCcpNwpAoGABcsBXqp7XYn9wt+Ay+uPfPkSJ+r3gR2lNmOL8xL770LTtYo2muVxhk64wmdNlNCgBug0EhpPBxr+0nYtYhnaBTPIuoANXlJ3XL+c4lZ4VLf0Gvq2usVTPM+5W7of7jMmO2RztSHDf9GMxIX4pyZZz5ASisen4J/wF1s2o5Bz5ccCgYAwyg794kAhmFTt1pBfgK+hRtk1gFPFH5vmmO8QTY6H3r5YgU05j1EtoMCXvaBtpWEOp2y/krTW1pOeVJOc8rEGr166Qi5vtMig+RjEAJqzyvcjK5Iw1ghMusUTmOx9BrJ2CM6qFaUEZQd33rPkG/9mUlWpw4s3kQrcdKDqjmjT3Q==";

    /** A request that fails the protocol. */
    static final class RejectedException extends Exception {
        RejectedException(String message) {
            super(message);
        }
    }

    private RequestProtocol() {
    }

    /**
     * Returns the plain body of a signed request, or throws when the key, the body or the
     * signature doesn't check out.
     *
     * @param url    the URL as the client signed it (scheme, host, path and query)
     * @param header the request's headers by name
     */
    static String open(String url, String method, Function<String, String> header, String body)
            throws RejectedException {
        if (!"1".equals(header.apply(EncryptionModes.encryptionModeKey()))) {
            throw new RejectedException("unknown encryption mode");
        }
        String secret = header.apply(EncryptionModes.encryptedSecretKey());
        String sign = header.apply(EncryptionModes.signatureKey());
        String nonce = header.apply(EncryptionModes.nonceKey());
        if (secret == null || sign == null || nonce == null) {
            throw new RejectedException("unsigned request");
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey());
            String aesKeyHex = new String(rsa.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8);

            String plain = "";
            if (body != null && !body.isEmpty()) {
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(aesKeyHex.getBytes(StandardCharsets.UTF_8)), "AES"),
                        new IvParameterSpec(md5(nonce.getBytes(StandardCharsets.UTF_8))));
                plain = new String(aes.doFinal(fromHex(body)), StandardCharsets.UTF_8);
            }

            StringBuilder signed = new StringBuilder(url).append(method);
            for (String key : signedKeys()) {
                String value = header.apply(key);
                if (value != null && !value.isEmpty()) {
                    signed.append(value);
                }
            }
            signed.append(plain);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(aesKeyHex.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(
                    mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)));
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), sign.getBytes(StandardCharsets.US_ASCII))) {
                throw new RejectedException("bad signature");
            }
            return plain;
        } catch (RejectedException e) {
            throw e;
        } catch (Exception e) {
            throw new RejectedException("cannot open request: " + e);
        }
    }

    /** The params the signature covers, in RequestSigner's order. */
    private static String[] signedKeys() {
        return new String[]{EncryptionModes.timestampKey(), EncryptionModes.nonceKey(),
                EncryptionModes.thirdSignedKey(), EncryptionModes.fourthSignedKey(),
                EncryptionModes.fifthSignedKey(), EncryptionModes.sixthSignedKey(),
                EncryptionModes.seventhSignedKey(), EncryptionModes.eighthSignedKey(),
                EncryptionModes.ninthSignedKey(), EncryptionModes.tenthSignedKey(),
                EncryptionModes.eleventhSignedKey(), EncryptionModes.twelfthSignedKey(),
                EncryptionModes.thirteenthSignedKey(), EncryptionModes.fourteenthSignedKey(),
                EncryptionModes.fifteenthSignedKey(), EncryptionModes.sixteenthSignedKey()};
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(TEST_HOST_PRIVATE_KEY)));
    }

    private static byte[] md5(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
