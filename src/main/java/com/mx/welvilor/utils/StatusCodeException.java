/*
 * IOException for a request that ended with a given status code. The url, method and status code
 * are kept as public fields for callers to inspect.
 */
package com.mx.welvilor.utils;

import java.io.IOException;

public class StatusCodeException extends IOException {
    public final String url;
    public final String method;
    public final int statusCode;

    public StatusCodeException(String url, String method, int statusCode) {
        // The message reads, for example, "404 : GET : " followed by the url.
        super(statusCode + " : " + method + " : " + url);
        this.url = url;
        this.method = method;
        this.statusCode = statusCode;
    }
}
