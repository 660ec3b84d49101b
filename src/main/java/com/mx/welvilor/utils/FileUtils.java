/*
 * Reads and writes whole text files in the app's private files directory and checks whether a file
 * exists there. writeFile goes through a temporary file and a rename. readFile checks fileExists
 * with the plain name before opening the file. Failures are printed rather than thrown.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

    /**
     * A null context or an empty content or file name does nothing, so an empty string can't be
     * written to clear a file.
     */
    public static void writeFile(Context context, String content, String fileName) {
        if (context == null || TextUtils.isEmpty(content)
                || TextUtils.isEmpty(fileName)) {
            return;
        }

        // The content is written to a temporary file that then replaces the old one, so the file holds only the new content.
        final String tempName = fileName + ".tmp";
        BufferedWriter bufferedWriter = null;
        boolean written = false;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(tempName, Context.MODE_PRIVATE)));
            bufferedWriter.write(content);
            bufferedWriter.flush();
            written = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    // A failed close counts as a failed write, so the temp file is discarded
                    // instead of renamed.
                    written = false;
                    e.printStackTrace();
                }
            }
        }
        // getFileStreamPath resolves names in the same directory openFileOutput wrote to. The
        // rename is tried only after a complete write, and on either failure the partial temp file
        // is not left behind.
        if (!written || !context.getFileStreamPath(tempName).renameTo(context.getFileStreamPath(fileName))) {
            context.deleteFile(tempName);
        }

    }

    /**
     * Returns null for a null context, an empty name or a missing file. Otherwise it returns the
     * file's lines decoded as UTF-8 and joined with no line breaks. An IOException midway returns
     * whatever was read before it.
     */
    public static String readFile(Context context, String fileName) {

        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        final String filePath = context.getFilesDir() + File.separator + fileName;

        if (!fileExists(context, fileName, false)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(filePath), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * With isEncrypt set, the name is first replaced by Md5Utils.md5 of itself. The context must
     * be non-null here, unlike in the other two methods.
     */
    public static boolean fileExists(Context context, String fileName, boolean isEncrypt) {

        if (TextUtils.isEmpty(fileName)) return false;

        if (isEncrypt) {
            fileName = Md5Utils.md5(fileName);
        }
        final String filePath = context.getFilesDir() + File.separator + fileName;
        File file = new File(filePath);
        return file.exists();
    }
}
