package com.mx.welvilor.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torvitec.login.open.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The profile menu rows (block, report): the owner gets none of the
 * report/block rows, others get report plus block or unblock and remove follower, and a
 * logged-out or blocked viewer only report.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionProvidersTest {

    /** Stores the user the login SDK restores at init; null leaves nobody logged in. */
    private static void login(String userJson) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().putString("user_info", userJson).commit();
        UserManager.init(context, null);
    }

    private static List<Integer> ids(ArrayList<ActionItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (ActionItem item : items) {
            ids.add(item.getActionId());
        }
        return ids;
    }

    @Test
    public void ownerGetsOnlyShareTargets() {
        login("{\"id\":\"u1\",\"token\":\"t1\"}");
        UserActionProvider provider = new UserActionProvider("u1", true, false);

        assertNull(provider.getPrimaryItems());
        assertEquals(Arrays.asList(1, 3, 5, 4), ids(provider.getSecondaryItems()));
    }

    @Test
    public void othersGetReportBlockAndRemoveFollower() {
        login("{\"id\":\"u1\",\"token\":\"t1\"}");

        assertEquals(Arrays.asList(12, 16, 13), ids(new UserActionProvider("u2", true, false).getPrimaryItems()));
        assertEquals(Arrays.asList(12, 17), ids(new UserActionProvider("u2", null, true).getPrimaryItems()));
    }

    @Test
    public void loggedOutOrBlockedViewerGetsOnlyReport() {
        login(null);
        assertEquals(Arrays.asList(12), ids(new UserActionProvider("u2", true, false).getPrimaryItems()));

        login("{\"id\":\"u1\",\"token\":\"t1\",\"disabled\":1}");
        assertEquals(Arrays.asList(12), ids(new UserActionProvider("u2", true, false).getPrimaryItems()));
    }
}
