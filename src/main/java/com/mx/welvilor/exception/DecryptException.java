/*
 * A GuardException subtype that only wraps its cause and adds no behaviour.
 */
package com.mx.welvilor.exception;

public class DecryptException extends GuardException {

    public DecryptException(Throwable cause) {
        super(cause);
    }
}
