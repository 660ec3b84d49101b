/*
 * Returns the given value unchanged and never reads the callback.
 */
package com.torvitec.monetize.network;

public final class ResponseHelper {

    public static <T> T identity(HttpClient.ResponseCallback<T> callback, T t) {
        return t;
    }
}
