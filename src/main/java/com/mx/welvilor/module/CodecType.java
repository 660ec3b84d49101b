/*
 * Codec name strings held as interface constants.
 */
package com.mx.welvilor.module;

public interface CodecType {
    String H264 = "h264";
    String H265 = "h265";
    String AV1 = "av1";
}
