/*
 * Screen counts calls to BaseActivity's two foreground hooks. returnAfter runs it to resumed,
 * optionally sends TRIM_MEMORY_UI_HIDDEN, stops it, advances the system clock and brings it back.
 * The tests expect both hooks after a hidden absence of 11 minutes, only onForeground after 2
 * minutes, and neither hook when UI_HIDDEN never came, even after 30 minutes.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;

import android.content.ComponentCallbacks2;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Robolectric creates this activity reflectively, so it has to be a public static class.
     */
    public static class Screen extends BaseActivity {
        int foregrounds;
        int refreshes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme has to be set before super.onCreate builds the window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onForeground() {
            foregrounds++;
        }

        @Override
        protected void onForegroundRefresh() {
            refreshes++;
        }
    }

    private Screen returnAfter(boolean uiHidden, Duration away) {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        if (uiHidden) {
            // The tests show that only a stop preceded by this signal counts as leaving the
            // foreground.
            controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        }
        controller.pause().stop();
        // The absence is made by moving the simulated clock forward, with no real waiting.
        ShadowSystemClock.advanceBy(away);
        controller.restart().start().resume();
        return controller.get();
    }

    @Test
    public void returnAfterTenMinutesAwayRefreshes() {
        // Eleven minutes is just past the ten-minute mark the test's name gives.
        Screen screen = returnAfter(true, Duration.ofMinutes(11));
        assertEquals(1, screen.refreshes);
        assertEquals(1, screen.foregrounds);
    }

    @Test
    public void shortOrUnrecordedAbsenceDoesNotRefresh() {
        Screen brief = returnAfter(true, Duration.ofMinutes(2));
        assertEquals(0, brief.refreshes);
        assertEquals(1, brief.foregrounds);

        Screen neverHidden = returnAfter(false, Duration.ofMinutes(30));
        assertEquals(0, neverHidden.refreshes);
        assertEquals(0, neverHidden.foregrounds);
    }
}
