/*
 * Decompresses a whole gzip byte array in memory through Okio's GzipSource; malformed or truncated
 * input throws IOException.
 */
package com.mx.welvilor.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okio.GzipSource;
import okio.Okio;

public class GzipUtils {

    public static byte[] gunzip(byte[] source) throws IOException {
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(source);
        return Okio.buffer(new GzipSource(Okio.source(bytesIn))).readByteArray();
    }

}
