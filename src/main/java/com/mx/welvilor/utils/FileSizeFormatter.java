package com.mx.welvilor.utils;

import java.text.DecimalFormat;

/**
 * Formats a byte count as B, KB, MB or GB using 1024-based thresholds and two decimals; the #.00
 * pattern drops a zero integer part, so 1536 prints 1.50 KB and 0 prints .00 B.
 */
public class FileSizeFormatter {

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (size < 1024) {
            fileSizeString = df.format((double) size) + " B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024.0) + " KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576.0) + " MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824.0) + " GB";
        }
        return fileSizeString;
    }
}
