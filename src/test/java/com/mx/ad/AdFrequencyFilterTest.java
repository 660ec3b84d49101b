/*
 * Tests AdFrequencyFilter.parse, which turns an ad JSON into an AdDescriptor or returns null. The
 * ad helper builds an ad whose start time is now plus an offset, written at minute precision,
 * together with an expiry in minutes, a probability and a strategy. The tests check that an ad
 * without a type is dropped, that the time window decides before the probability roll, that a
 * start time without a format is read correctly, and that the once strategy keeps its first roll
 * in the adMetadata preferences.
 */
package com.mx.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvitec.monetize.v2.internal.AdDescriptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The startup ad's time window and probability rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFrequencyFilterTest {
    private Context context;
    private AdFrequencyFilter filter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test gets a fresh Robolectric application, so the adMetadata preferences start out
        // empty.
        filter = new AdFrequencyFilter(context);
    }

    private static JSONObject ad(long startOffsetMs, int expiredMinutes, double probability, String strategy) throws Exception {
        // The minute-precision format drops the seconds, so an offset of -60_000 gives a start
        // between one and two minutes in the past.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + startOffsetMs));
        return new JSONObject().put("type", "mxNative").put("id", "splash1").put("startTime", start)
                .put("format", "yyyy-MM-dd HH:mm").put("expired", expiredMinutes)
                .put("probability", probability).put("strategy", strategy);
    }

    @Test
    public void onceStrategyKeepsItsFirstRollSoALaterShowIsBlocked() throws Exception {
        // probability 0 loses the roll; the stored result then holds for every later parse of the
        // same ad, even with a probability that would pass.
        assertNull(filter.parse(ad(-60_000, 60, 0.0, "once")));
        assertNull(filter.parse(ad(-60_000, 60, 0.9999, "once")));
        SharedPreferences prefs = context.getSharedPreferences("adMetadata", Context.MODE_PRIVATE);
        // Both parses leave a single stored entry holding -1, the kept result of the first roll.
        assertEquals(1, prefs.getAll().size());
        assertEquals(-1, prefs.getAll().values().iterator().next());
    }

    @Test
    public void timeWindowDecidesBeforeProbability() throws Exception {
        // An ad with a type but no startTime or expiry is returned unchanged.
        AdDescriptor always = filter.parse(new JSONObject().put("type", "mxNative").put("id", "a"));
        assertNotNull(always);
        assertEquals("a", always.id);
        // not started yet, and ended 5 minutes ago
        assertNull(filter.parse(ad(24 * 3600_000L, -1, 1, "day")));
        // Probability 1 would pass any roll, so these nulls come from the time window alone.
        assertNull(filter.parse(ad(-3600_000L, 55, 1, "day")));
        // no expiry: kept without a roll
        assertNotNull(filter.parse(ad(-3600_000L, -1, 0.0, "day")));
        // Without a type the ad is dropped even though it has an id.
        assertNull(filter.parse(new JSONObject().put("id", "no type")));
    }

    @Test
    public void noonStartTimeWithoutAFormatIsReadAsNoon() throws Exception {
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.add(java.util.Calendar.DAY_OF_MONTH, -1);
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        // ends six hours from now counted from noon; counted from midnight it ended six hours ago
        int expired = (int) ((System.currentTimeMillis() - noon.getTimeInMillis()) / 60_000) + 6 * 60;
        // No format key is put, so the filter must read the "yyyy-MM-dd 12:00" time with its own
        // default format.
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(noon.getTime()) + " 12:00";
        assertNotNull(filter.parse(new JSONObject().put("type", "mxNative").put("id", "noon")
                .put("startTime", start).put("expired", expired)));
    }
}
