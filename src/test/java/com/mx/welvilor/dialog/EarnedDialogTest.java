/*
 * Shows the reward dialog in a bare fragment activity and lets the main looper run so its view
 * exists. It then reads the title, button texts and visibility from that view, clicks the second
 * button, and checks both the listener count and that the dialog was removed.
 */
package com.mx.welvilor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.next.innovation.takatak.lite.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The invite reward notice: it shows the texts it was given, hides a button it was told
 * to hide, and the invite button runs its action before closing.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnedDialogTest {

    @Test
    public void showsItsTextsAndTheSecondButtonRunsItsAction() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicInteger invited = new AtomicInteger();
        // The first button is given the text "Watch" but is asserted gone below, alongside the
        // false flag; the second, alongside true, must show "Invite".
        EarnedDialog dialog = EarnedDialog.Companion.newInstance("Earned 1", "Watch more", "Watch", "Invite", false, true);
        dialog.setBtn2ClickListener(v -> invited.incrementAndGet());
        dialog.showDialog(activity.getSupportFragmentManager());
        // Pending main-thread work runs here, so the dialog's view exists before requireView,
        // which throws when there is none.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.requireView();
        assertEquals("Earned 1", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.earn_btn1).getVisibility());
        assertEquals("Invite", ((TextView) root.findViewById(R.id.earn_btn2)).getText().toString());

        root.findViewById(R.id.earn_btn2).performClick();
        // Idling again lets the dismissal finish before isAdded is checked; a count of 1 means the
        // listener ran exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, invited.get());
        assertFalse(dialog.isAdded());
    }
}
