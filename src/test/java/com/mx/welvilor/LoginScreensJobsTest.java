/*
 * Drives the login jobs through the app's own activities and fragments under Robolectric.
 * TestUsers supplies the backend calls, SMS codes, phone screen input and polling waits. Helpers
 * open HomeActivity on the me tab, find the login sheet among MainFragment's child fragments, and
 * walk LoginProfileActivity's gender and birthday steps by scrolling its first WheelView. Tests
 * cover the sheet's buttons and links, phone login for known and new numbers, a first Facebook
 * login, the birthday age gate, logout back to the splash screen, and changing and checking the
 * user ID on TakaIdActivity. Login state is read from UserManager after each flow.
 */
package com.mx.welvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mx.welvilor.api.TestUsers.await;
import static com.mx.welvilor.api.TestUsers.enterOnPhoneScreen;
import static com.mx.welvilor.api.TestUsers.smsCode;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.activity.LoginProfileActivity;
import com.mx.welvilor.activity.MainFragment;
import com.mx.welvilor.activity.SettingsActivity;
import com.mx.welvilor.activity.SplashActivity;
import com.mx.welvilor.activity.TakaIdActivity;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.api.TestUsers;
import com.mx.welvilor.fragment.BirthdaySelectFragment;
import com.mx.welvilor.fragment.LoginDialogFragment;
import com.mx.welvilor.whellview.view.WheelView;
import com.next.innovation.takatak.lite.R;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login jobs from the program's own screens against the stand-in backend:
 * a gated tab opens the login sheet, the phone login goes through the phone screen to v1/login
 * (or, for a new number, to the profile steps), the gated action goes on after login, logout
 * leaves for the splash screen and the user ID is changed on TakaIdActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensJobsTest {

    /** The home screen as a link to the "me" tab opens it (WebLinksRouterActivity). */
    private static HomeActivity homeOnMeTab() {
        Activity router = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the intent that launch starts instead of starting it, and the next
        // line builds HomeActivity from that recorded intent.
        HomeActivity.Companion.launch(router, "me", null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
    }

    private static LoginDialogFragment loginSheet(HomeActivity home) {
        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentById(ResourceIds.main_fragment);
        // Gives null when no fragment is tagged "login", which the first test uses to check that
        // the sheet has closed.
        Fragment sheet = main.getChildFragmentManager().findFragmentByTag("login");
        return (LoginDialogFragment) sheet;
    }

    /**
     * Collects WheelViews depth-first in layout order, so index 0 is the first wheel in the
     * picker, used here as the year wheel.
     */
    private static List<WheelView> wheels(View view, List<WheelView> found) {
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The user scrolls the year wheel of the birthday step by the given rows (negative: earlier). */
    private static void scrollYear(LoginProfileActivity profile, int rows) {
        WheelView year = wheels(profile.findViewById(R.id.time_picker), new ArrayList<>()).get(0);
        // The scroll offset is rows times the item height, so -1 moves one item up; onItemSelected
        // then applies the selection as if the scroll had ended.
        year.setTotalScrollY(rows * year.getItemHeight());
        year.onItemSelected();
    }

    /** Gender "male" and Next on the first step, then the birthday step's year wheel and Next. */
    private static void completeProfile(LoginProfileActivity profile, int yearRows) {
        profile.findViewById(R.id.group_male).performClick();
        profile.findViewById(R.id.tv_next).performClick();
        // Lets the step change commit so the birthday fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment birthday = profile.getSupportFragmentManager().findFragmentByTag(BirthdaySelectFragment.NAME);
        scrollYear(profile, yearRows);
        birthday.requireView().findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void gatedTabOpensTheLoginSheetAndGoesOnAfterPhoneLogin() throws Exception {
        // A "9811" prefix and six digits from nanoTime give each run its own number.
        String phone = "9811" + (System.nanoTime() % 1_000_000);
        // Logging this number in once beforehand gives it an account, so the app's login is not a
        // first login.
        TestUsers.api("POST", "v1/login", "{\"type\":\"plivo\",\"token\":\"+91" + phone + "\"}", null);
        HomeActivity home = homeOnMeTab();
        // Runs the queued main-thread work that opens the login sheet for the me tab.
        shadowOf(Looper.getMainLooper()).idle();

        LoginDialogFragment sheet = loginSheet(home);
        View view = sheet.requireView();
        for (int id : new int[]{R.id.login_fb, R.id.login_google, R.id.login_phone}) {
            assertTrue(view.findViewById(id).hasOnClickListeners());
        }
        Spanned links = (Spanned) ((TextView) view.findViewById(R.id.login_privacy_terms)).getText();
        URLSpan[] spans = links.getSpans(0, links.length(), URLSpan.class);
        assertEquals("https://app-website.example/privacy.html", spans[0].getURL());
        assertEquals("https://app-website.example/terms/", spans[1].getURL());

        view.findViewById(R.id.login_phone).performClick();
        // Types the number and the SMS code that TestUsers reads for the same +91 number.
        enterOnPhoneScreen(home, phone, smsCode("+91" + phone));
        await(UserManager::isLogin);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("plivo", UserManager.getUserInfo().getType());
        assertFalse(UserManager.getUserInfo().isFirstLogin());
        // After login the sheet is gone and the me tab is shown, so the gated action went on.
        assertNull(loginSheet(home));
        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentById(ResourceIds.main_fragment);
        assertTrue(main.getChildFragmentManager().findFragmentByTag("me").isVisible());
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void newPhoneNumberGoesThroughTheProfileStepsToSignUp() throws Exception {
        // A different prefix and no earlier login make this a new number.
        String phone = "9822" + (System.nanoTime() % 1_000_000);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoginHelper.startLogin(host, host.getSupportFragmentManager(), "login", 28, "h5Login", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialogFragment sheet = (LoginDialogFragment) host.getSupportFragmentManager().findFragmentByTag("login");
        sheet.requireView().findViewById(R.id.login_phone).performClick();
        enterOnPhoneScreen(host, phone, smsCode("+91" + phone));
        shadowOf(Looper.getMainLooper()).idle();

        // For a new number the phone screen starts the profile step by its action, and nobody is
        // logged in until the profile is done.
        Intent step = shadowOf(host).getNextStartedActivity();
        assertEquals("com.mx.takatak.lite.phoneLoginProfile", step.getAction());
        assertFalse(UserManager.isLogin());
        LoginProfileActivity profile = Robolectric.buildActivity(LoginProfileActivity.class, step).setup().get();
        // One row earlier than the wheel's starting year 2000 gives the 1999-01-01 checked at the
        // end.
        completeProfile(profile, -1);
        await(() -> profile.isFinishing());

        UserInfo user = UserManager.getUserInfo();
        assertEquals("plivo", user.getType());
        // Sign-up ends on TakaIdActivity with type sign_up and the new user's takaid.
        Intent takaId = shadowOf(profile).getNextStartedActivity();
        assertEquals(TakaIdActivity.class.getName(), takaId.getComponent().getClassName());
        assertEquals("sign_up", takaId.getStringExtra("type"));
        assertEquals(user.getTakaid(), takaId.getStringExtra("id"));
        // The male choice is saved as gender "1"; the wait covers the asynchronous save.
        await(() -> "1".equals(user.getGender()));
        JSONObject saved = TestUsers.get("v1/publisher?id=" + user.getId());
        assertEquals("1", saved.getString("gender"));
        assertEquals("1999-01-01", saved.getString("birthday"));
    }

    @Test
    public void firstFacebookLoginCompletesTheProfileOfTheNewUser() throws Exception {
        UserInfo user = TestUsers.signIn("facebook", "fb-" + System.nanoTime());
        assertTrue(user.isFirstLogin());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Calls the login callback directly with the signed-in user, as the sheet would after a
        // successful login.
        new LoginHelper.LoginCallback(host, "from_normal", "meClick", null).onSucceed(user);

        Intent step = shadowOf(host).getNextStartedActivity();
        // A first Facebook login starts the profile step with LoginType 1.
        assertEquals(1, step.getIntExtra("LoginType", -1));
        LoginProfileActivity profile = Robolectric.buildActivity(LoginProfileActivity.class, step).setup().get();
        // Three rows earlier than 2000 gives 1997.
        completeProfile(profile, -3);

        assertTrue(profile.isFinishing());
        assertEquals("sign_up", shadowOf(profile).getNextStartedActivity().getStringExtra("type"));
        await(() -> "1".equals(UserManager.getUserInfo().getGender()));
        // The wheel starts on 1 January 2000.
        assertEquals("1997-01-01", UserManager.getUserInfo().getBirthday());
        assertEquals("1997-01-01", TestUsers.get("v1/publisher?id=" + user.getId()).getString("birthday"));
    }

    @Test
    public void birthdayStepKeepsTheAgeGate() throws Exception {
        // The regular step's wheel stops 13 years back; the underage variant (phone sign-up, type 2)
        // lets a later year be picked and then refuses it, ending the flow.
        Intent adult = new Intent("com.mx.takatak.lite.phoneLoginProfile").putExtra("LoginType", 1);
        LoginProfileActivity regular = Robolectric.buildActivity(LoginProfileActivity.class, adult).setup().get();
        // Fifty rows later would pass the age limit, but the regular wheel stops 13 years back, so
        // the step completes and finishes.
        completeProfile(regular, 50);
        assertTrue(regular.isFinishing());

        Intent phone = new Intent("com.mx.takatak.lite.phoneLoginProfile").putExtra("LoginType", 2);
        LoginProfileActivity underage = Robolectric.buildActivity(LoginProfileActivity.class, phone).setup().get();
        completeProfile(underage, 50);
        assertFalse(underage.isFinishing());
        // The underage variant shows a refusal dialog, and its button ends the flow with no
        // further screen and no login.
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        refusal.findViewById(R.id.tv_got_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(underage.isFinishing());
        assertNull(shadowOf(underage).getNextStartedActivity());
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void logOutFromSettingsReturnsToTheSplashScreen() throws Exception {
        // Logs in a new user through the backend so there is someone to log out.
        TestUsers.signInNew();
        assertTrue(UserManager.isLogin());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.next.innovation.takatak.lite.settings")).setup().get();
        settings.findViewById(R.id.logout_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserManager.isLogin());
        assertNull(UserManager.getUserInfo());
        assertTrue(settings.isFinishing());
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The flags are compared exactly, so the splash intent must carry these two flags and no
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
    }

    private static TakaIdActivity takaIdScreen(UserInfo user) {
        Activity edit = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the ID screen in update mode with the user's current takaid.
        TakaIdActivity.start(edit, "update", user.getTakaid());
        return Robolectric.buildActivity(TakaIdActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
    }

    /** Types the ID and waits out the 500 ms pause and the backend's check. */
    private static void type(TakaIdActivity screen, String id) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_text)).setText(id);
        // Idling 600 ms passes the 500 ms pause so the check is sent; the wait then lasts until
        // the progress bar hides, meaning the answer arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> screen.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void userIdIsChangedOnTheBackend() throws Exception {
        UserInfo user = TestUsers.signInNew();
        TakaIdActivity screen = takaIdScreen(user);
        // Prefixing "new_" to the lower-cased user id gives an ID not yet taken.
        String wanted = "new_" + user.getId().toLowerCase();
        type(screen, wanted);
        // iv_pass shows when the ID passed the check.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_pass).getVisibility());
        screen.findViewById(R.id.tv_next).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);

        assertEquals(wanted, UserManager.getUserInfo().getTakaid());
        assertEquals(wanted, TestUsers.get("v1/publisher?id=" + user.getId()).getString("takaid"));
    }

    @Test
    public void userIdChecksRefuseBadAndTakenIdsAndSuggestFreeOnes() throws Exception {
        TakaIdActivity screen = takaIdScreen(TestUsers.signInNew());
        TextView next = screen.findViewById(R.id.tv_next);
        // A space makes the ID invalid: the error shows and Next stays disabled.
        type(screen, "a b");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error).getVisibility());
        assertFalse(next.isEnabled());

        type(screen, "asha");
        // "asha" is already taken, so the repeat error shows.
        assertEquals(screen.getString(R.string.error_repeat_taka_id), ((TextView) screen.findViewById(R.id.tv_error)).getText().toString());
        assertFalse(next.isEnabled());
        RecyclerView suggestions = screen.findViewById(R.id.rv_suggest);
        // The RecyclerView creates no children until it is measured and laid out.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1000, 100);
        suggestions.getChildAt(0).performClick();
        // Tapping the first suggestion puts "asha1" in the field.
        assertEquals("asha1", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
        // Typing it again runs the check, which then enables Next and hides the error.
        type(screen, "asha1");
        assertTrue(next.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error).getVisibility());
    }
}
