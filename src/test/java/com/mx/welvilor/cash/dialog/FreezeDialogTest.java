package com.mx.welvilor.cash.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mx.welvilor.cash.bind.ClickThrottler;
import com.next.innovation.takatak.lite.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The freeze notices. The change notice shows the freeze time after its text and hands
 * over to the bind flow only after "proceed", once it has slid away; the countdown notice only
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezeDialogTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // ClickThrottler keeps the last click time across tests while the clock starts again:
        // take the reference time from now
        ClickThrottler.isFastClick();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void settle() {
        // clicks closer than 400 ms to the previous one are dropped by ClickThrottler
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int proceedCount(int buttonId) {
        AtomicInteger proceeded = new AtomicInteger();
        FreezeDialog dialog = FreezeDialog.newInstance("2 days");
        dialog.setOnProceedListener(proceeded::incrementAndGet);
        dialog.showDialog(activity.getSupportFragmentManager());
        settle();

        TextView content = dialog.getView().findViewById(R.id.cash_change_content);
        assertEquals(activity.getString(R.string.cash_out_dialog_change_content) + "2 days", content.getText().toString());

        dialog.getView().findViewById(buttonId).performClick();
        settle();
        assertFalse(dialog.isAdded());
        return proceeded.get();
    }

    @Test
    public void proceedReachesTheListenerAndCancelDoesNot() {
        assertEquals(1, proceedCount(R.id.cash_change_proceed));
        assertEquals(0, proceedCount(R.id.cash_change_cancel));
    }

    @Test
    public void countdownNoticeShowsTheTimeAndCloses() {
        FreezeCountdownDialog dialog = FreezeCountdownDialog.newInstance("5 hours");
        dialog.showDialog(activity.getSupportFragmentManager());
        settle();

        TextView content = dialog.getView().findViewById(R.id.cash_update_content);
        assertEquals(activity.getString(R.string.cash_out_dialog_update_content) + "5 hours", content.getText().toString());

        dialog.getView().findViewById(R.id.cash_update_done).performClick();
        settle();
        assertFalse(dialog.isAdded());
    }
}
