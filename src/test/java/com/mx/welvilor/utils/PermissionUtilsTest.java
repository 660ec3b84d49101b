/*
 * Tests PermissionUtils with a recorder that logs each callback as a string in calls, so one list
 * assert checks both the order and the content of what was reported. checkAndRequestPermissions is
 * expected to call onGranted at once when every permission is held, and otherwise to ask the
 * activity only for the missing ones. handlePermissionResult turns the system's grant results into
 * the callbacks.
 */
package com.mx.welvilor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.mx.welvilor.BaseApp.class)
public class PermissionUtilsTest {

    /**
     * JUnit makes a new test instance for each test method, so calls starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();

    private final PermissionUtils.PermissionCallbackAdapter recorder = new PermissionUtils.PermissionCallbackAdapter() {
        @Override
        public void onGranted() {
            calls.add("granted");
        }

        @Override
        public void onDenied(String[] permissions) {
            // Denied permissions are joined with commas, so the whole set fits in one entry.
            calls.add("denied " + String.join(",", permissions));
        }
    };

    @Test
    public void grantedPermissionRunsAtOnceMissingOneIsAskedFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only CAMERA is granted. READ_CONTACTS stays ungranted, so the second call has something
        // to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The first call needs no request, so code 7 should never reach the activity, and only
        // code 8 appears below.
        PermissionUtils.checkAndRequestPermissions(activity, new String[]{Manifest.permission.CAMERA}, false, 7, recorder);
        PermissionUtils.checkAndRequestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}, false, 8, recorder);

        // There is a single entry, granted from the first call. The second call, with a permission
        // missing, must report neither granted nor denied before the user answers.
        assertEquals(List.of("granted"), calls);
        // Only the missing permission is requested, not the one already held.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void resultsReportDeniedPermissionsAndAnInterruptedRequestAsDenied() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        PermissionUtils.handlePermissionResult(asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, recorder);
        PermissionUtils.handlePermissionResult(asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, recorder);
        // Android delivers an empty results array when a request is interrupted. This is expected
        // to report every asked permission as denied.
        PermissionUtils.handlePermissionResult(asked, new int[0], recorder);

        assertEquals(List.of("granted", "denied " + Manifest.permission.READ_CONTACTS,
                "denied " + String.join(",", asked)), calls);
    }
}
