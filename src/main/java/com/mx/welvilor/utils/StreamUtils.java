/*
 * Closing helpers: close hands its one argument to closeQuietly, which closes each non-null
 * argument in order and swallows exceptions, so one failing close doesn't stop the rest.
 */
package com.mx.welvilor.utils;

import java.io.Closeable;

public class StreamUtils {

    /**
     * Closes each non-null stream; errors on close are ignored.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
