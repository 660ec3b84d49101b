/*
 * Encrypts the payload under a fresh random key on each setRawDate call and carries that key,
 * RSA-encrypted with the caller's public key, in enInfo next to data. The plain key goes into key
 * only in debug mode.
 */
package com.torvonex.tracking.tracker.mx.bean;

import app.tracking.util.CryptoUtils;
import com.mx.welvilor.utils.RsaUtils;

import java.security.SecureRandom;

public class TrackingBodyRSA extends TrackingBody {
    public RSA enInfo;//加密密钥信息

    private static byte[] randomBytes(int size) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    //加密，随机密钥再用公钥加密
    @Override
    public void setRawDate(byte[] list, boolean debug, String publicKey) throws Exception {
        // The 32 random bytes become a 64-character hex string, and that string, not the bytes, is
        // the key used both for data and for the RSA step.
        String token = CryptoUtils.toHex(randomBytes(32));
        // As in the base class, the plain key is exposed only in debug mode.
        if (debug) {
            this.key = token;
        }
        data = CryptoUtils.encrypt(list, token);
        this.enInfo = new RSA();
        this.enInfo.version = 1;
        this.enInfo.pKVersion = 1;
        this.enInfo.k = RsaUtils.rsaEncryptBase64(token.getBytes("utf-8"), publicKey);
    }

    public static class RSA {
        public int version;// 版本号
        public int pKVersion;// 公钥版本号
        public String k;//加密后的密钥
    }


}
