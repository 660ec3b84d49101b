/*
 * Sorts the device into low-end or high-end, once per process. It estimates a release year from
 * screen density, total RAM, CPU core count and highest CPU clock, then compares that year with a
 * threshold. The result is cached in a static field under double-checked locking.
 * setLowEndThreshold must be called before the first classification: the threshold defaults to 0,
 * which makes every device HIGH_END, and later changes do not alter a cached result.
 */
package com.torvitec.monetize;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DeviceClassifier {

    private static DeviceClassificationType sDeviceClass;
    private static int sLowEndThreshold;

    /**
     * Scans from offset to the end of the line for the first run of decimal digits and parses it.
     * For example, "cpu MHz : 1804.000" yields 1804, because the dot ends the run. Returns -1 if
     * the line ends first, and throws NumberFormatException if the run is too long for an int.
     */
    private static int findIntInContent(byte[] contents, int offset) {
        final byte zero = (byte) '\n';
        for (int cur = offset; cur < contents.length; cur++) {
            if (contents[cur] == zero) {
                break;
            }
            if (!Character.isDigit(contents[cur])) {
                continue;
            }
            final int start = cur;
            do {
                cur++;
            } while (cur < contents.length && Character.isDigit(contents[cur]));
            return Integer.parseInt(new String(contents, 0, start, cur - start), 10);
        }
        return -1;
    }

    public static DeviceClassificationType getDeviceClassification() {
        if (sDeviceClass == null) {
            synchronized (DeviceClassifier.class) {
                if (sDeviceClass == null) {
                    try {
                        int estimateReleaseYear = estimateReleaseYear(getDensityDpi(),
                                getTotalMemory(), getCpuCount(), getMaxCpuFreq());
                        // Years before the threshold count as LOW_END. With a threshold of 2013, a
                        // device estimated at 2012 is LOW_END and one at 2013 is HIGH_END.
                        sDeviceClass = estimateReleaseYear < sLowEndThreshold
                                ? DeviceClassificationType.LOW_END
                                : DeviceClassificationType.HIGH_END;
                    } catch (Exception e) {
                        // Any failure while measuring falls back to HIGH_END, so the cache is
                        // still filled and the measurement is not retried.
                        sDeviceClass = DeviceClassificationType.HIGH_END;
                    }
                }
            }
        }
        return sDeviceClass;
    }

    private static int getCpuCount() {
        // Below API 17 the core count is taken as 1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? Runtime.getRuntime().availableProcessors() : 1;
    }

    private static int getDensityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    private static long getTotalMemory() {
        // Total RAM in bytes, or 0 if the service is unavailable, which estimateReleaseYear places
        // in the smallest memory tier.
        ActivityManager activityManager = (ActivityManager)
                MxAdManager.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }
        return 0;
    }

    /**
     * Reads at most the first 1024 bytes and looks for a line that starts with toFind, checking at
     * offset 0 and right after each newline byte. Returns the first integer after the key on that
     * line. Returns -1 if there is no match, the read fails or the number cannot be parsed.
     */
    private static int findProcValue(String toFind, FileInputStream inputStream) {
        byte[] contents = new byte[1024];
        try {
            int read = inputStream.read(contents);
            byte zero = (byte) 10;
            for (int cur = 0; cur < read; cur++) {
                if (contents[cur] == zero || cur == 0) {
                    if (contents[cur] == zero) {
                        cur++;
                    }
                    int i = cur;
                    while (i < read) {
                        int key = i - cur;
                        if (contents[i] == toFind.charAt(key)) {
                            if (key == toFind.length() - 1) {
                                return findIntInContent(contents, i);
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
        }
        return -1;
    }

    private static int getMaxCpuFreq() {
        int result = -1;
        FileInputStream stream;
        try {
            int maxFreq = -1;
            // Takes the highest cpuinfo_max_freq across all cores, in kHz as sysfs gives it. A
            // core whose file is absent, unreadable or not numeric is skipped.
            for (int i = 0; i < getCpuCount(); i++) {
                File cpuInfoMaxFreq = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
                if (cpuInfoMaxFreq.exists() && cpuInfoMaxFreq.canRead()) {
                    byte[] buffer = new byte[128];
                    stream = new FileInputStream(cpuInfoMaxFreq);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        while (Character.isDigit(buffer[endIndex]) && endIndex < 128) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                    } finally {
                        stream.close();
                    }
                }
            }
            // Runs only when no core reported a frequency. /proc/cpuinfo gives MHz, so multiplying
            // by 1000 puts it in kHz, and 1804 MHz becomes 1804000. A missing line gives -1000,
            // which the comparison raises back to -1.
            if (maxFreq == -1) {
                stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = findProcValue("cpu MHz", stream) * 1000;
                    if (freqBound <= maxFreq) {
                        freqBound = maxFreq;
                    }
                    maxFreq = freqBound;
                } finally {
                    stream.close();
                }
            }
            // An IOException, such as /proc/cpuinfo failing to open, leaves the result at -1.
            result = maxFreq;
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Takes effect only while no classification has been cached yet.
     */
    public static void setLowEndThreshold(int lowEndThreshold) {
        sLowEndThreshold = lowEndThreshold;
    }

    /**
     * Estimates the device's release year from its screen density, total memory,
     * CPU core count and maximum CPU frequency.
     */
    private static int estimateReleaseYear(int dpi, long totalMemory, int cpuCount, int cpuMaxFreq) {
        int year;
        // Density at or below 240 dpi settles on 2008 before memory is considered. Each RAM tier
        // is a multiple of 256 MiB: 768 MiB, 1 GiB, 1.5 GiB, 2 GiB, 3 GiB, 5 GiB and 7 GiB, with
        // anything larger giving 2017. Frequencies are in kHz, and an unknown -1 counts as slow.
        // Example: 320 dpi, 1.5 GiB and 1500000 gives 2012.
        if (dpi <= 240) {
            year = 2008;
        } else if (totalMemory <= (3 * 256 * 1024 * 1024L)) {
            year = cpuCount <= 1 ? 2009 : 2010;
        } else if (totalMemory <= (4 * 256 * 1024 * 1024L)) {
            year = cpuMaxFreq < 1300000 ? 2011 : 2012;
        } else if (totalMemory <= (6 * 256 * 1024 * 1024L)) {
            year = cpuMaxFreq < 1800000 ? 2012 : 2013;
        } else if (totalMemory <= (8 * 256 * 1024 * 1024L)) {
            year = 2013;
        } else if (totalMemory <= (12 * 256 * 1024 * 1024L)) {
            year = 2014;
        } else if (totalMemory <= (20 * 256 * 1024 * 1024L)) {
            year = 2015;
        } else if (totalMemory <= (28 * 256 * 1024 * 1024L)) {
            year = 2016;
        } else {
            year = 2017;
        }
        return year;
    }
}
