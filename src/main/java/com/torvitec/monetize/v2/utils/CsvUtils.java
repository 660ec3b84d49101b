/*
 * Normalises a comma-separated list by sorting its parts and joining them with no separator, e.g.
 * "b,a,c" becomes "abc"; empty or null input returns null.
 */
package com.torvitec.monetize.v2.utils;

import android.text.TextUtils;

import java.util.Arrays;

public class CsvUtils {

    public static String sortAndJoin(String csv) {
        if (TextUtils.isEmpty(csv))
            return null;

        StringBuilder sb = new StringBuilder();
        String[] split = csv.split(",");
        Arrays.sort(split);
        for (String s : split)
            sb.append(s);

        return sb.toString();
    }
}
