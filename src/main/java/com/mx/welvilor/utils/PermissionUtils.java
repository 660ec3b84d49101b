/*
 * Wraps the AndroidX permission calls for activities and fragments. checkPermissions narrows a
 * list to the missing permissions. The checkAndRequest methods then either report success at once,
 * hand the missing ones to a PermissionResultListener for explaining, or start the system request.
 * The system's answer comes back through the caller's onRequestPermissionsResult, which can pass
 * it to handlePermissionResult. The dialog methods fill in a title and message and end in
 * showStorageSettingsDialog, whose allow button opens the app's page in system settings.
 */
package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.view.PermissionDialog;
import com.next.innovation.takatak.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests, and the dialog that sends a user who denied a permission
 * to the app's settings page.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts as held; any other result counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permissions of the list not yet granted.
     */
    public static String[] checkPermissions(Context context, String[] permissions) {
        // Keeps the input order. An empty input gives an empty array, which the checkAndRequest
        // methods read as all granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Calls onGranted at once when all are granted; else, with needRationale and a permission the
     * system says needs explaining, calls onDenied (whose callers lead to the settings); else asks
     * for the missing ones, whose answer comes to the activity's onRequestPermissionsResult.
     */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, boolean needRationale,
                                                  int requestCode, PermissionGrantedListener listener) {
        // The rationale branch also needs a PermissionResultListener; a plain
        // PermissionGrantedListener always falls through to the system request.
        String[] denied = checkPermissions(activity, permissions);
        if (denied.length == 0) {
            listener.onGranted();
        } else if (needRationale && shouldShowRationale(activity, denied) && listener instanceof PermissionResultListener) {
            ((PermissionResultListener) listener).onDenied(denied);
        } else {
            // Only the missing permissions are requested, so the result arrays cover just those.
            ActivityCompat.requestPermissions(activity, denied, requestCode);
        }
    }

    /**
     * As checkAndRequestPermissions, the answer coming to the fragment's onRequestPermissionsResult.
     */
    public static void checkAndRequestFragmentPermissions(Fragment fragment, String[] permissions, boolean needRationale,
                                                          int requestCode, PermissionGrantedListener listener) {
        // The context and activity come from the fragment, so it must be attached.
        String[] denied = checkPermissions(fragment.requireContext(), permissions);
        if (denied.length == 0) {
            listener.onGranted();
        } else if (needRationale && shouldShowRationale(fragment.requireActivity(), denied)
                && listener instanceof PermissionResultListener) {
            ((PermissionResultListener) listener).onDenied(denied);
        } else {
            // The fragment's own request sends the answer to the fragment's
            // onRequestPermissionsResult rather than its activity's.
            fragment.requestPermissions(denied, requestCode);
        }
    }

    /**
     * True if any one permission needs explaining, such as one the user denied before.
     */
    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * onGranted when every result is granted, else onDenied with the denied permissions. An empty
     * result (the request was interrupted) counts as denied.
     */
    public static void handlePermissionResult(String[] permissions, int[] grantResults, PermissionResultListener listener) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied: three permissions and two
            // results leave the third denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Because length is checked too, an empty result with an empty permission list still ends
        // in onDenied, with an empty array.
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied.toArray(new String[0]));
        }
    }

    public static void showStoragePermissionDialog(Activity activity, FromStack fromStack, SettingsCallback callback) {
        showStoragePermissionDialog(activity, null, fromStack, callback);
    }

    public static void showStoragePermissionDialog(Activity activity, String message, FromStack fromStack, SettingsCallback callback) {
        showStoragePermissionDialogWithMessage(activity, null, message, fromStack, callback);
    }

    public static void showStoragePermissionDialogWithMessage(Activity activity, String title, String message,
                                                              FromStack fromStack, SettingsCallback callback) {
        if (activity == null) {
            return;
        }
        // A null or empty title or message falls back to the storage strings.
        showStorageSettingsDialog(activity, title == null || title.isEmpty() ? activity.getString(R.string.no_storage_permission) : title,
                message == null || message.isEmpty() ? activity.getString(R.string.turn_on_storage_permissions) : message, callback);
    }

    public static void showPermissionDeniedDialog(Activity activity, FromStack fromStack, SettingsCallback callback) {
        if (activity == null) {
            return;
        }
        // Uses the general more-permissions strings rather than the storage ones.
        showStorageSettingsDialog(activity, activity.getString(R.string.share_more_permissions),
                activity.getString(R.string.manually_turn_on_permissions), callback);
    }

    public static void showLocationPermissionDialog(Activity activity, FromStack fromStack, SettingsCallback callback) {
        showStorageSettingsDialog(activity, activity.getString(R.string.no_location_permission),
                activity.getString(R.string.turn_on_location_permissions), callback);
    }

    /**
     * Allow opens the app's settings page, refuse cancels; either closes the dialog.
     */
    public static void showStorageSettingsDialog(Activity activity, String title, String message, SettingsCallback callback) {
        // Returns without a dialog when the activity is no longer alive, so no callback runs then.
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return;
        }
        new PermissionDialog.Builder(activity)
                .setLayoutRes(R.layout.permission_settings_content)
                .setTitle(title)
                .setMessage(message)
                .setAllowButton(R.string.open_settings, (dialog, which) -> {
                    dialog.dismiss();
                    // The package: URI opens this app's own details page, where the user can grant
                    // permissions by hand.
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                    if (callback != null) {
                        callback.onSettingsOpened();
                    }
                })
                .setRefuseButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .build()
                .show();
    }

    public interface PermissionGrantedListener {
        void onGranted();
    }

    /**
     * The checkAndRequest methods take the rationale branch only for listeners of this type.
     */
    public static abstract class PermissionResultListener implements PermissionGrantedListener {
        public abstract void onDenied(String[] permissions);
    }

    /**
     * Empty bodies, so a subclass overrides only the callback it needs.
     */
    public static abstract class PermissionCallbackAdapter extends PermissionResultListener {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied(String[] permissions) {
        }
    }

    /**
     * Both callbacks come from the settings dialog's buttons and run after the dialog is
     * dismissed.
     */
    public static abstract class SettingsCallback {
        public abstract void onSettingsOpened();

        public abstract void onCancel();
    }
}
