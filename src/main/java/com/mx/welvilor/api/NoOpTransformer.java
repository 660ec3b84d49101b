/*
 * Returns the given value unchanged and ignores the callback argument.
 */
package com.mx.welvilor.api;

public final class NoOpTransformer {

    public static Object passThrough(HttpClient.ResultCallback callback, Object value) {
        return value;
    }
}
