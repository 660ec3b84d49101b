/*
 * Drives the rating prompt through its three paths: feedback, rating and a first launch. setUp
 * nulls RatingManager's static instance and seeds its counters in SharedPrefUtils. Each test then
 * creates SplashActivity to count a launch, opens a FragmentActivity as the top screen and
 * schedules the prompt. scheduleAndWait advances the main looper by one second and returns a
 * dialog only if a new one appeared, so a null result means no prompt was shown.
 */
package com.mx.welvilor.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.mx.welvilor.activity.SplashActivity;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.mx.welvilor.view.FeedbackDialog;
import com.next.innovation.takatak.lite.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * After the second app open a like schedules the rating prompt on the top screen; its
 * feedback button opens the feedback form, its rate button the store; it is not asked again within
 * seven days.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingJobTest {

    private FragmentActivity top;

    @Before
    public void setUp() throws Exception {
        // The manager is one per process and reads its counts when made, and SharedPrefUtils keeps
        // one preferences object per process: start both from one earlier launch, never prompted.
        Field instance = RatingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the instance nulled, the next getInstance builds a manager after the prefs below
        // are written.
        instance.set(null, null);
        SharedPrefUtils.putLong(RuntimeEnvironment.getApplication(), RatingManager.KEY_RATING_COUNT, 0);
        SharedPrefUtils.putLong(RuntimeEnvironment.getApplication(), RatingManager.KEY_LAST_TIME, 0);
        // An open count of 1 plus the launch that secondLaunch adds gives 2, which is where this
        // test expects the prompt to become possible. firstLaunchIsNotAsked starts from 0 and
        // reaches only 1.
        SharedPrefUtils.putLong(RuntimeEnvironment.getApplication(), RatingManager.KEY_OPEN_COUNT, 1);
    }

    /** The second launch (SplashActivity counts it), then the screen a like happens on. */
    private void secondLaunch() {
        // Only create() runs, so the splash screen counts the launch but is never resumed.
        Robolectric.buildActivity(SplashActivity.class).create();
        // setup() resumes this activity, making it the newest resumed screen, the one the prompt
        // appears on.
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Dialog scheduleAndWait() {
        // The dialog that was latest before scheduling is kept and compared by reference. If the
        // latest dialog is still that one, nothing new was shown, and the method returns null.
        Dialog before = ShadowDialog.getLatestDialog();
        RatingManager.getInstance().scheduleShow(null);
        // The scheduled show must run within one second of fake main-looper time for the test to
        // see it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown == before ? null : shown;
    }

    @Test
    public void promptLeadsToFeedbackAndWaitsAWeek() {
        secondLaunch();
        Dialog rating = scheduleAndWait();
        assertTrue(rating instanceof RatingDialog);
        rating.findViewById(R.id.tv_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        // Submit is expected to be disabled while the feedback text is empty and enabled once text
        // is typed.
        assertFalse(feedback.findViewById(R.id.submit).isEnabled());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("more songs");
        assertTrue(feedback.findViewById(R.id.submit).isEnabled());
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(top.getString(R.string.thank_you_for_your_feedback), ShadowToast.getTextOfLatestToast());

        // Scheduling again right after feedback shows nothing, because the weekly wait has just
        // started.
        assertEquals(null, scheduleAndWait());
    }

    @Test
    public void rateOpensTheStoreAndIsNeverAskedAgain() {
        secondLaunch();
        Dialog rating = scheduleAndWait();
        rating.findViewById(R.id.tv_rate).performClick();
        Intent store = shadowOf(top.getApplication()).getNextStartedActivity();
        // The store intent's data must contain the app's package name. The data string is also the
        // failure message, so a wrong link appears in the report.
        assertTrue(store.getDataString(), store.getDataString().contains(top.getPackageName()));
        assertFalse(rating.isShowing());
        // After rating, the count is expected to be Integer.MAX_VALUE. It is cast to long because
        // SharedPrefUtils stores it as a long.
        assertEquals((long) Integer.MAX_VALUE, SharedPrefUtils.getLong(top, RatingManager.KEY_RATING_COUNT, 0));
    }

    @Test
    public void firstLaunchIsNotAsked() {
        SharedPrefUtils.putLong(RuntimeEnvironment.getApplication(), RatingManager.KEY_OPEN_COUNT, 0);
        secondLaunch();
        // Starting from 0, this launch raises the open count only to 1, so no prompt appears.
        assertEquals(1L, SharedPrefUtils.getLong(top, RatingManager.KEY_OPEN_COUNT, 0));
        assertEquals(null, scheduleAndWait());
    }
}
