/*
 * Checks two display formatters under BaseApp. CountFormatter shortens counts with K, M and B
 * suffixes, cutting them to one decimal. RelativeTimeUtils words a time by how far it lies from a
 * fixed now by the clock and the calendar. Every instant comes from at, so the results do not
 * depend on when the test runs.
 */
package com.mx.welvilor.utils;

import static org.junit.Assert.assertEquals;

import com.mx.welvilor.BaseApp;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class FormattersTest {

    @Test
    public void countsAreCutToOneDecimal() {
        assertEquals("9999", CountFormatter.formatCount(9_999));
        assertEquals("15.5K", CountFormatter.formatCount(15_500));
        // 1,999,999 is 1.999999 million. Cut rather than rounded, it reads 1.9M, not 2.0M.
        assertEquals("1.9M", CountFormatter.formatCount(1_999_999));
        assertEquals("2.5B", CountFormatter.formatCount(2_500_000_000L));
        // Negative counts are expected to show as 0.
        assertEquals("0", CountFormatter.formatCount(-3));
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, which set leaves alone, so each instant is
        // exact to the minute.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void relativeTimeByCalendarDay() {
        long now = at(2024, Calendar.JUNE, 15, 12, 0);
        assertEquals("Just now", RelativeTimeUtils.INSTANCE.formatRelativeTime(now - 30_000, now));
        assertEquals("5 min", RelativeTimeUtils.INSTANCE.formatRelativeTime(at(2024, Calendar.JUNE, 15, 11, 55), now));
        // The extra true argument selects the wording that ends in "ago".
        assertEquals("2 hours ago", RelativeTimeUtils.INSTANCE.formatRelativeTime(at(2024, Calendar.JUNE, 15, 10, 0), now, true));
        // This is 12.5 hours back, but on the previous calendar day, so it reads as Yesterday with
        // the clock time instead of a number of hours.
        assertEquals("Yesterday 23:30", RelativeTimeUtils.INSTANCE.formatRelativeTime(at(2024, Calendar.JUNE, 14, 23, 30), now));
        // Three days back reads as days. Older times in the same year drop the year, and times in
        // an earlier year keep it.
        assertEquals("3 d", RelativeTimeUtils.INSTANCE.formatRelativeTime(at(2024, Calendar.JUNE, 12, 12, 0), now));
        assertEquals("May 1", RelativeTimeUtils.INSTANCE.formatRelativeTime(at(2024, Calendar.MAY, 1, 8, 0), now));
        assertEquals("Dec 1, 2023", RelativeTimeUtils.INSTANCE.formatRelativeTime(at(2023, Calendar.DECEMBER, 1, 8, 0), now));
    }
}
