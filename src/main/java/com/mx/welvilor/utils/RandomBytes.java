/*
 * Returns length bytes from a fresh SecureRandom; a negative length throws.
 */
package com.mx.welvilor.utils;

import java.security.SecureRandom;

public class RandomBytes {

    public static byte[] randomBytes(int length) {
        SecureRandom rng = new SecureRandom();
        byte[] iv = new byte[length];
        rng.nextBytes(iv);
        return iv;
    }

}
