/*
 * Computes MD5 digests of strings, as lowercase hex, and of whole files, as raw bytes, returning
 * fallbacks instead of throwing.
 */
package com.mx.welvilor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(String value) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(value.getBytes());
            return toHex(instance.digest());
        } catch (Exception e) {
            // If MD5 is unavailable, the result is the hex of String.hashCode(), at most 8
            // characters instead of 32.
            return Integer.toHexString(value.hashCode());
        }
    }

    public static byte[] md5File(File file) {
        // A missing path or a directory gives an empty array, as does any exception while reading,
        // so callers must check the length; a real digest is 16 bytes.
        if (!file.isFile()) {
            return new byte[0];
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte[] buffer = new byte[1024 * 4];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (Exception e) {
            return new byte[0];
        } finally {
            StreamUtils.close(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF turns negative bytes into 0..255, so -1 gives "ff"; single digits
            // get a leading zero, so 10 gives "0a".
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() < 2) {
                ret.append("0");
            }
            ret.append(hex);
        }
        return ret.toString();
    }
}
