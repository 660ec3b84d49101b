/*
 * A GuardException subtype; its one constructor passes the cause straight up.
 */
package com.mx.welvilor.exception;

public class SignatureException extends GuardException {

    public SignatureException(Throwable cause) {
        super(cause);
    }
}
