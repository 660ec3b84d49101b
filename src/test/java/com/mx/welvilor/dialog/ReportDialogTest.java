package com.mx.welvilor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.mx.welvilor.BaseApp;
import com.next.innovation.takatak.lite.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reporting a video: submit does nothing until a reason is checked, then hands the video id and
 * the reason's text on and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {

    @Test
    public void submitSendsTheCheckedReasonOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the success toast reads BaseApp's context, which App.onCreate sets; App is not the test
        // application yet (robolectric.properties)
        Field appContext = BaseApp.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, activity.getApplication());
        List<HashMap<String, Object>> reports = new ArrayList<>();
        ReportDialog dialog = new ReportDialog(activity, "v42", map -> {
            reports.add(map);
            return kotlin.Unit.INSTANCE;
        });
        dialog.show();

        dialog.findViewById(R.id.report_submit).performClick();
        assertTrue(reports.isEmpty());
        assertTrue(dialog.isShowing());

        ((RadioGroup) dialog.findViewById(R.id.report_group)).check(R.id.report_misleading);
        dialog.findViewById(R.id.report_submit).performClick();

        assertEquals(1, reports.size());
        assertEquals("v42", reports.get(0).get("id"));
        assertEquals("video", reports.get(0).get("type"));
        assertEquals(activity.getString(R.string.report_reason_misleading), reports.get(0).get("content"));
        assertFalse(dialog.isShowing());
    }
}
