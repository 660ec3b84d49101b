/*
 * RSA-encrypts bytes with PKCS#1 v1.5 padding, using a public key given as Base64 of an X.509
 * SubjectPublicKeyInfo, and can return the ciphertext as unwrapped Base64. Any failure in key
 * parsing or encryption is rethrown as an unchecked RuntimeException.
 */
package com.mx.welvilor.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static byte[] rsaEncrypt(byte[] bytes, String cert) {
        try {
            // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11, so at most 245
            // bytes for a 2048-bit key; larger input throws.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            PublicKey key = loadPublicKey(cert);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String rsaEncryptBase64(byte[] bytes, String cert) {
        byte[] rsaEncrypted = rsaEncrypt(bytes, cert);
        return new String(Base64.encode(rsaEncrypted, Base64.NO_WRAP));
    }

    public static PublicKey loadPublicKey(String publicKeyStr) {
        try {
            // The key string is read as UTF-8 and Base64-decoded without line wrapping before it
            // is parsed as an X.509 key spec.
            byte[] buffer = Base64.decode(publicKeyStr.getBytes("UTF-8"), Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
