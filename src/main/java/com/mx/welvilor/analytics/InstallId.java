package com.mx.welvilor.analytics;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

/**
 * Per-install id stored in files/uuid and cached in memory for the life of the process.
 */
public class InstallId {
    private static String cachedId;

    public static synchronized String getInstallId(Context context) {
        if (cachedId != null) {
            return cachedId;
        }

        File uuidFile = new File(context.getFilesDir(), "uuid");
        FileReader fileReader = null;

        // A missing, unreadable or empty file produces a new id that is written back. Write failures are
        // ignored, so a new id may be generated on the next start.
        try {
            fileReader = new FileReader(uuidFile);
            cachedId = new BufferedReader(fileReader).readLine();
        } catch (Exception e) {
            // a missing or unreadable file gets a new id below
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // An empty file is treated like a missing one, so a new id is generated and cached.
        if (cachedId == null || cachedId.isEmpty()) {
            cachedId = generateId();
            saveToFile(uuidFile, cachedId);
        }
        return cachedId;
    }


    /**
     * Appends three clock remainders of 0–999 without padding, so the length varies: remainders 7,
     * 42 and 305 append "742305".
     */
    public static String generateId() {
        return UUID.randomUUID() +
                String.valueOf(System.currentTimeMillis() % 1000L)
                + String.valueOf(SystemClock.currentThreadTimeMillis() % 1000L)
                + String.valueOf(SystemClock.elapsedRealtime() % 1000L);
    }

    private static void saveToFile(File file, String data) {
        FileWriter writer = null;
        try {
            file.getParentFile().mkdirs();
            writer = new FileWriter(file);
            writer.write(data);
            writer.close();
        } catch (Exception e) {
            // ignore
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
