/*
 * Formats second-based timestamps and counts as English display text.
 */
package com.mx.welvilor.cash.bind;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    public static String formatDateTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm, d MMMM, yyyy", Locale.ENGLISH);
        // time is in seconds and is multiplied by 1000 for Date. The output shows 24-hour time,
        // day, full month name and year in the device's time zone.
        return dateFormat.format(new Date(time * 1000));
    }

    public static String formatMonthYear(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, yyyy", Locale.ENGLISH);
        return dateFormat.format(new Date(time * 1000));
    }

    public static String formatCount(int count) {
        // Uses the default locale's grouping separator, for example 1234567 becomes "1,234,567" in
        // an English locale.
        return new DecimalFormat("#,###").format(count);
    }
}
