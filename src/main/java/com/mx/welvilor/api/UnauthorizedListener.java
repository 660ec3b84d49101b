/*
 * Callback HttpClient's auth interceptor invokes for each 401 response.
 */
package com.mx.welvilor.api;

public interface UnauthorizedListener {
    void onUnauthorized();
}
