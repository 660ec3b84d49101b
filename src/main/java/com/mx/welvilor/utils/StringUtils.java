package com.mx.welvilor.utils;

public class StringUtils {

    /**
     * Removes every occurrence of remove from str; null or empty arguments return str unchanged.
     */
    public static String remove(String str, String remove) {
        if (str == null || str.isEmpty() || remove == null || remove.isEmpty()) {
            return str;
        }
        return str.replace(remove, "");
    }
}
