/*
 * A GuardException subtype that keeps only the cause it is given.
 */
package com.mx.welvilor.exception;

public class EncryptException extends GuardException {

    public EncryptException(Throwable cause) {
        super(cause);
    }
}
