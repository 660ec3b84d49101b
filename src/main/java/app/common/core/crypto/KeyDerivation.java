package app.common.core.crypto;

import com.mx.welvilor.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the request nonce and the AES IV bytes from it, so a server that receives the nonce can
 * derive the same bytes.
 */
public class KeyDerivation {

    /**
     * MD5 of the seed as 32 lower-case hex characters.
     */
    public static String derive(String seed) {
        return HexUtils.toHex(md5(seed.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * MD5 of the bytes: always 16 bytes, the size of an AES block.
     */
    public static byte[] deriveBytes(byte[] seed) {
        return md5(seed);
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
