/*
 * Encrypts bytes or UTF-8 text to a hex string with a fresh random IV in front, and turns that
 * form back into text; the token's UTF-8 bytes go to AesCrypto as key material.
 */
package app.tracking.util;

import com.mx.welvilor.utils.AesCrypto;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * AES-CBC with the MD5 of the token as key (AesCrypto). The result is hex of a random 16-byte IV
 * followed by the cipher text, so the token alone decrypts it.
 */
public final class CryptoUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encrypt(byte[] data, String token) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = AesCrypto.aesEncrypt(data, 0, data.length, token.getBytes("utf-8"), iv);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        // Example: a 16-byte IV plus 32 cipher bytes make 48 bytes, which become 96 hex
        // characters.
        return toHex(out);
    }

    public static String encrypt(String data, String token) throws Exception {
        return encrypt(data.getBytes("utf-8"), token);
    }

    public static String decrypt(String data, String token) throws Exception {
        byte[] bytes = fromHex(data);
        // The first 16 bytes are the IV; the cipher text starts at offset 16 and runs to the end.
        byte[] iv = Arrays.copyOf(bytes, 16);
        byte[] plain = AesCrypto.aesDecrypt(bytes, 16, bytes.length - 16, token.getBytes("utf-8"), iv);
        return new String(plain, "utf-8");
    }

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift removes sign extension, so byte 0xA7 gives "a7" rather than
            // a negative index.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }

    private static byte[] fromHex(String hex) {
        // Two characters make one byte; an odd trailing character is ignored, and a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
