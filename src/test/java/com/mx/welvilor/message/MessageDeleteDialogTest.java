/*
 * Builds a MessageDeleteDialog through its chained setters, then clicks its delete view and its
 * background view in turn. It checks what reaches the listener and that the dialog closes in both
 * cases.
 */
package com.mx.welvilor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.next.innovation.takatak.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Long-press delete: confirming hands the message id and type on and closes; a tap on the
 * background only closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDeleteDialogTest {

    @Test
    public void deleteConfirmsTheMessageAndBackgroundOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 receives the message id and slot 1 the type; slot 0 also serves as the "listener
        // ran" flag for the second check.
        String[] confirmed = new String[2];

        MessageDeleteDialog dialog = new MessageDeleteDialog(activity)
                .setContent("m-7", "17004")
                .setListener((msgId, type) -> {
                    confirmed[0] = msgId;
                    confirmed[1] = type;
                });
        dialog.show();
        dialog.findViewById(R.id.delete).performClick();
        assertEquals("m-7", confirmed[0]);
        assertEquals("17004", confirmed[1]);
        assertFalse(dialog.isShowing());

        // Clearing slot 0 lets the background check detect a second listener call; the same dialog
        // is shown again after its dismissal.
        confirmed[0] = null;
        dialog.show();
        dialog.findViewById(R.id.bg).performClick();
        assertNull(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
