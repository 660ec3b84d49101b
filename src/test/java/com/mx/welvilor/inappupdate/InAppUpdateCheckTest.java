package com.mx.welvilor.inappupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.mx.welvilor.activity.HomeActivity;
import com.next.innovation.takatak.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The check the user starts from settings (mode 1) shows the "checking" dialog; with no
 * Play Store on the device Play's update service answers with a failure, and the dialog turns to
 * its "up to date" state.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateCheckTest {

    @Test
    public void userCheckWithoutPlayStoreEndsUpToDate() throws InterruptedException {
        // HomeActivity can't be created here yet (its home feed): the checker gets it attached, as its owner.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InAppUpdateChecker checker = new InAppUpdateChecker(home, new FrameLayout(top), 1);
        checker.startUpdateCheck();
        InAppUpdateChecker.UpToDateDialog dialog = checker.getUpToDateDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_content).getVisibility());

        for (int i = 0; i < 200 && dialog.findViewById(R.id.tv_title).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_ok).getVisibility());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(!dialog.isShowing());
    }
}
