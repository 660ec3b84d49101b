/*
 * Drives the settings screens through Robolectric against TestBackend. Each test opens
 * SettingsActivity by resolving the same implicit action the login sheet sends, then uses next()
 * to follow the intent a click started and build the child screen. Tests that need a signed-in
 * user log in through AppLogin and build SettingsActivity again, so the new screen is created with
 * that session. Preferences, AppConfig and the default EventBus are shared by the whole process,
 * so tests reset the values they read and restore what they change in finally blocks.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.next.innovation.takatak.lite.R;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, about, privacy settings and accessibility, opened the way the
 * program opens them, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Logs out after every test, so the next test's settings screen starts logged out, as
     * settingsShowsVersionAndOpensAbout expects.
     */
    @After
    public void tearDown() {
        UserManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * The intent the login sheet's settings button sends (LoginDialogFragment); the manifest
     * resolves it. The sheet itself can't be shown yet: its blank-final ViewIds numbers
     * (login_close ...) are not pinned to R.
     */
    private SettingsActivity openSettingsFromLoginSheet() {
        // The host activity is only needed for its PackageManager to resolve the action.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent action = new Intent("com.next.innovation.takatak.lite.settings").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo resolved = host.getPackageManager().resolveActivity(action, 0);
        // Checks that the manifest maps the action to SettingsActivity, then builds
        // SettingsActivity with that same intent.
        assertEquals(SettingsActivity.class.getName(), resolved.activityInfo.name);
        return Robolectric.buildActivity(SettingsActivity.class, action).setup().get();
    }

    /**
     * Takes the intent most recently started by the from activity from the shadow's queue, checks
     * its target class and builds that activity with the intent so its extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sends a lone ACTION_DOWN at (1,1) with no matching ACTION_UP, unlike performClick; the
     * privacy switches are driven this way.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void settingsShowsVersionAndOpensAbout() {
        SettingsActivity settings = openSettingsFromLoginSheet();
        // The expected text comes from the same format resource and version name the screens use,
        // so both screens must show exactly this string.
        String version = settings.getString(R.string.version_s, DeviceParams.getInstance().getVersionName());
        assertEquals(version, ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());
        // Logged out: neither privacy settings nor log out are offered.
        assertEquals(View.GONE, settings.findViewById(R.id.privacy_settings_tv).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout_tv).getVisibility());

        settings.findViewById(R.id.about_tv).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals(version, ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
    }

    /** HomeActivity runs the user's update check (InAppUpdateChecker, mode 1) on this event. */
    public static class UpdateCheckListener {
        /**
         * Counts the events received; with EventBus's default POSTING mode the handler runs on the
         * posting thread, so the count is final once performClick returns.
         */
        int checks;

        @org.greenrobot.eventbus.Subscribe
        public void on(com.mx.welvilor.event.SimpleEvent event) {
            checks++;
        }
    }

    @Test
    public void checkForUpdatesAsksTheHomeScreen() {
        UpdateCheckListener home = new UpdateCheckListener();
        org.greenrobot.eventbus.EventBus.getDefault().register(home);
        try {
            openSettingsFromLoginSheet().findViewById(R.id.check_update_tv).performClick();
        } finally {
            // Unregistering in finally keeps the listener from outliving the test on the
            // process-wide default bus.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(home);
        }
        assertEquals(1, home.checks);
    }

    @Test
    public void dataSaverSwitchIsReadBackByDeviceParams() {
        SettingsActivity settings = openSettingsFromLoginSheet();
        SwitchCompat dataSaver = settings.findViewById(R.id.data_saver_switch);
        // Reading the state first lets the test pass whichever value an earlier test left behind.
        boolean before = DeviceParams.getInstance().isDataSave();
        dataSaver.performClick();
        assertEquals(!before, DeviceParams.getInstance().isDataSave());
    }

    @Test
    public void privacySwitchesChangeTheBackendUser() {
        SettingsActivity settings = openSettingsFromLoginSheet();
        UserInfo user = AppLogin.logIn(settings, "+919811100001");
        // The backend's user for this number starts with downloads allowed (1).
        assertEquals(1, user.getDownloadVideos());
        // Built again after login so the screen is created signed in; no intent is needed here.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logout_tv).getVisibility());

        settings.findViewById(R.id.privacy_settings_tv).performClick();
        PrivacySettingsActivity privacy = next(settings, PrivacySettingsActivity.class);
        SwitchCompat download = privacy.findViewById(R.id.allow_download_switch);
        assertTrue(download.isChecked());
        touch(download);
        // The switch being enabled again is taken as the sign that the backend call has finished,
        // and only then is the checked state read.
        AppLogin.await(download::isEnabled);
        assertFalse(download.isChecked());

        // The backend keeps it: logging in again brings the user back with downloads off.
        assertEquals(0, AppLogin.logIn(settings, "+919811100001").getDownloadVideos());
    }

    @Test
    public void privateAccountWaitsFiveMinutesBetweenChanges() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLogin.logIn(host, "+919811100002");
        // SharedPrefUtils keeps one preferences object per process: no change made by an earlier test.
        SharedPrefUtils.putLong(host, "key_last_privacy_changed_time", 0L);
        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        SwitchCompat privateAccount = privacy.findViewById(R.id.private_account_switch);
        touch(privateAccount);
        AppLogin.await(privateAccount::isChecked);
        assertEquals(1, UserManager.getUserInfo().getPrivateAccount());

        // A second touch inside five minutes is refused with a toast; the switch stays on, and
        // logging in again shows the backend still holds 1.
        touch(privateAccount);
        assertEquals(privacy.getString(R.string.please_wait_5_minutes_to_switch), ShadowToast.getTextOfLatestToast());
        assertTrue(privateAccount.isChecked());
        assertEquals(1, AppLogin.logIn(host, "+919811100002").getPrivateAccount());
    }

    @Test
    public void logoutAsksThenLogsOut() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLogin.logIn(host, "+919811100003");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout_tv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog is the latest one shown; nothing is logged out until its
        // positive button is clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes asynchronously, and after it the settings screen is finishing.
        AppLogin.await(() -> !UserManager.isLogin());
        assertFalse(UserManager.isLogin());
        assertTrue(settings.isFinishing());
    }

    /** The accessibility entry needs the server's gifPosterListOpen: the stand-in backend sends 0. */
    @Test
    public void accessibilitySwitchTurnsDynamicCoversOff() {
        // Startup's config fetch writes key_app_config; wait for it, because the copy is used to
        // build the changed config.
        AppLogin.await(() -> SharedPrefUtils.getString(RuntimeEnvironment.getApplication(), "key_app_config") != null);
        String serverConfig = SharedPrefUtils.getString(RuntimeEnvironment.getApplication(), "key_app_config");
        SettingsActivity settings = openSettingsFromLoginSheet();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_accessibility).getVisibility());

        // The replace only matches compact JSON, with no space after the colon; otherwise the
        // config is applied unchanged.
        AppConfig.updateConfig(serverConfig.replace("\"gifPosterListOpen\":0", "\"gifPosterListOpen\":1"));
        try {
            // Opened again so the screen reads the changed config and shows the accessibility
            // entry.
            settings = openSettingsFromLoginSheet();
            settings.findViewById(R.id.tv_accessibility).performClick();
            AccessibilityActivity accessibility = next(settings, AccessibilityActivity.class);
            SwitchCompat cover = accessibility.findViewById(R.id.show_dynamic_cover_switch);
            assertTrue(cover.isChecked());
            assertTrue(AppConfig.isDynamicCoverShown());
            cover.performClick();
            assertFalse(AppConfig.isDynamicCoverShown());
        } finally {
            // Restores the server's config, so later tests in the process don't see the entry
            // turned on.
            AppConfig.updateConfig(serverConfig);
        }
    }
}
