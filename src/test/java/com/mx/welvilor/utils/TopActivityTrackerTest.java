/*
 * Checks TopActivityTracker. After two activities are set up, the later one is expected as the
 * top. Once it is destroyed, the tracker reports null, even though the first activity is never
 * destroyed, so it is not put back as the top.
 */
package com.mx.welvilor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.mx.welvilor.BaseApp.class)
public class TopActivityTrackerTest {

    @Test
    public void topActivityIsTheLastResumedUntilDestroyed() {
        // No activity is handed to the tracker; it is created before either activity and must find
        // them by itself.
        TopActivityTracker tracker = new TopActivityTracker();
        Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();

        assertEquals(second.get(), tracker.getTopActivity());
        second.pause().stop().destroy();
        assertNull(tracker.getTopActivity());
    }
}
