/*
 * Two helpers for reading device information. exec2 runs a command and returns its standard output
 * as text, and getSystemProperty reads a system property through a reflective call. Both log a
 * failure and return null instead of throwing.
 */
package com.mx.welvilor.utils;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class ShellUtils {

    private static final String TAG = "b0";

    public static String exec2(String cmd) {
        Process p = null;
        BufferedReader br = null;
        try {
            // Runtime.exec splits the string on whitespace and starts no shell, so pipes or
            // redirects in cmd are passed as literal arguments.
            p = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            return readContent(br);
        } catch (Exception e) {
            Logger.debug(TAG, String.format("exec(%s) exception", cmd), e);
        } finally {
            StreamUtils.closeQuietly(br);
            // The process is destroyed once its output has been read to the end, or after a
            // failure.
            if (p != null) {
                p.destroy();
            }
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        String value = null;
        try {
            // SystemProperties is a hidden platform class, reached by reflection. Its get method
            // is static, so invoke is given a null receiver.
            Class<?> cLass = Class.forName("android.os.SystemProperties");
            Method method = cLass.getMethod("get", new Class[]{String.class});
            Object temp = method.invoke(null, key);
            if (temp != null) {
                value = (String) temp;
            }
        } catch (Exception e) {
            Logger.debug(TAG, String.format("getProperty(%s) exception", key), e);
        }
        return value;
    }

    /**
     * Every line, the last one included, gets a trailing newline: output "a" then "b" gives
     * "a\nb\n". Output with no lines returns null rather than an empty string.
     */
    private static String readContent(BufferedReader br) {
        if (br == null) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                builder.append(line).append("\n");
            }
            if (builder.length() > 0) {
                return builder.toString();
            }
        } catch (Exception e) {
            Logger.debug(TAG, "readContent exception", e);
        }
        return null;
    }

}
