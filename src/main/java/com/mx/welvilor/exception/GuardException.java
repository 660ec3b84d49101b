package com.mx.welvilor.exception;

/**
 * A failure of the request protocol's guard: signing, verifying, encrypting or decrypting.
 */
public class GuardException extends Exception {

    public GuardException(Throwable cause) {
        super(cause);
    }
}
