/*
 * Drives the profile editor under Robolectric by logging a phone number in through AppLogin and
 * opening ProfileEditActivity from a host FragmentActivity. Each test changes one field through
 * the screen or dialog that edits it, then waits for the editor's label to show the new value. It
 * then logs the same phone in again to read back what the backend kept. openProfileEdit fills the
 * shared host field that later logIn calls reuse, so it runs first in every test. answer plays a
 * sub-screen started for a result and feeds its result back to the editor, and tearDown logs out
 * after each test.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.whellview.view.WheelView;
import com.next.innovation.takatak.lite.R;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Profile edit (name, gender, avatar upload) and profile region: each change goes
 * to v2/user/edit (or the avatar chain) of the stand-in backend and comes back with the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {

    /**
     * Set by openProfileEdit; it both starts the editor and serves as the context for the second
     * logIn that reads the saved user back.
     */
    private Activity host;

    @After
    public void tearDown() {
        // Clears the UserManager session that the test's logIn created.
        UserManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Logs in, lets the editor's own start method build the intent, and then builds the activity
     * from the intent host recorded, so the editor sees exactly the extras the program passes. The
     * controller is returned so a test can later deliver a new intent to the same instance.
     */
    private ActivityController<ProfileEditActivity> openProfileEdit(String phone) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLogin.logIn(host, phone);
        ProfileEditActivity.Companion.start(host);
        // getNextStartedActivity pops the intent recorded by start, and setup runs create, start
        // and resume.
        return Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Runs the screen the editor started for a result and hands its answer back. */
    private static <T extends Activity> void answer(ProfileEditActivity edit, Class<T> type, java.util.function.Consumer<T> use) {
        // Takes the next for-result start the editor made; checking its component makes a click
        // that opened the wrong screen fail here rather than later.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        use.accept(screen);
        // The action passed as use must have closed the sub-screen, since its result code and
        // intent are read next as final.
        assertTrue(screen.isFinishing());
        // receiveResult matches the intent to the stored request and calls the editor's
        // onActivityResult with the sub-screen's code and data.
        shadowOf(edit).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nameEditedInTheInputScreenIsSaved() {
        ProfileEditActivity edit = openProfileEdit("+919822200001").get();
        edit.findViewById(R.id.ll_name).performClick();
        answer(edit, ProfileEditInputActivity.class, input -> {
            ((EditText) input.findViewById(R.id.edit_text)).setText("  Asha  ");
            input.findViewById(R.id.tv_save).performClick();
        });
        // The label changes only after the save request answers, so the test polls instead of
        // asserting at once.
        AppLogin.await(() -> "Asha".equals(shown(edit, R.id.tv_name)));

        assertEquals("Asha", shown(edit, R.id.tv_name));
        // A fresh login fetches the user from the backend, so this proves the edit was stored and
        // not only shown.
        assertEquals("Asha", AppLogin.logIn(host, "+919822200001").getName());
    }

    @Test
    public void regionPickedFromTheListIsSaved() {
        ProfileEditActivity edit = openProfileEdit("+919822200002").get();
        edit.findViewById(R.id.ll_region).performClick();
        String[] regions = edit.getResources().getStringArray(R.array.prolile_regions);
        answer(edit, ProfileRegionsActivity.class, regionsScreen -> {
            RecyclerView list = regionsScreen.findViewById(R.id.recycler_view);
            // measure with 0 (unspecified) and a 1080x1920 layout make the RecyclerView create its
            // rows; without layout getChildAt returns null.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // Clicking row index 2 and expecting regions[2] assumes the list shows the array in
            // order from its first row.
            list.getChildAt(2).findViewById(R.id.tv_title).performClick();
        });
        AppLogin.await(() -> regions[2].equals(shown(edit, R.id.tv_region)));

        assertEquals(regions[2], AppLogin.logIn(host, "+919822200002").getCountry());
    }

    @Test
    public void genderChosenInTheSelectDialogIsSaved() {
        ProfileEditActivity edit = openProfileEdit("+919822200003").get();
        // Before any pick, the gender label shows the select string.
        assertEquals(edit.getString(R.string.select), shown(edit, R.id.tv_gender));
        edit.findViewById(R.id.ll_gender).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.recycler_view);
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1920);
        // Row index 1 is the female option, and the dialog must close on the pick.
        options.getChildAt(1).performClick();   // female
        assertFalse(dialog.isShowing());
        AppLogin.await(() -> edit.getString(R.string.gender_female).equals(shown(edit, R.id.tv_gender)));

        // The backend keeps the gender as the code "2", not as the shown text.
        assertEquals("2", AppLogin.logIn(host, "+919822200003").getGender());
    }

    /** The crop screen hands its JPEG back through startWithPath; the editor uploads it. */
    @Test
    public void croppedAvatarIsUploadedAndBecomesTheUsersAvatar() throws Exception {
        // The controller is kept because the crop result arrives as a new intent to this same
        // editor.
        ActivityController<ProfileEditActivity> controller = openProfileEdit("+919822200004");
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // Writes an 8x8 bitmap as a JPEG at quality 90 into the cache directory, as the crop
            // screen's output file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String before = UserManager.getUserInfo().getAvatar();
        // startWithPath starts the editor again from host with the file path.
        ProfileEditActivity.Companion.startWithPath(host, cropped.getPath());
        Intent back = shadowOf(host).getNextStartedActivity();
        // With FLAG_ACTIVITY_CLEAR_TOP the existing editor is reused, which is why the intent goes
        // to newIntent instead of a new activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        controller.newIntent(back);
        // The upload counts as done only when the cropped file is deleted and the avatar URL has
        // changed.
        AppLogin.await(() -> !cropped.exists() && !UserManager.getUserInfo().getAvatar().equals(before));

        String avatar = UserManager.getUserInfo().getAvatar();
        assertTrue(avatar, avatar.contains("/media/upload/"));
        assertFalse(cropped.exists());
        UserInfo again = AppLogin.logIn(host, "+919822200004");
        assertEquals(avatar, again.getAvatar());
    }

    /** The first wheel of the birthday picker (the year), as the user's fling leaves it. */
    private static WheelView yearWheel(View view) {
        // Depth-first search in child order that returns the first WheelView found, taken as the
        // year wheel, or null if the tree has none.
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WheelView wheel = yearWheel(((ViewGroup) view).getChildAt(i));
                if (wheel != null) {
                    return wheel;
                }
            }
        }
        return null;
    }

    @Test
    public void birthdayTurnedOnTheWheelIsSavedHidden() {
        ProfileEditActivity edit = openProfileEdit("+919822200005").get();
        edit.findViewById(R.id.ll_birthday).performClick();
        answer(edit, BirthdayEditActivity.class, birthday -> {
            WheelView year = yearWheel(birthday.findViewById(R.id.time_picker));
            // Moves the year 20 items back, then calls onItemSelected directly so the picker takes
            // up the change as it does when a fling ends.
            year.setCurrentItem(year.getCurrentItem() - 20);
            year.onItemSelected();
            // Toggles the hide switch, checked by isHideBirthday below.
            birthday.findViewById(R.id.sc_birthday_switch).performClick();
            birthday.findViewById(R.id.tv_next).performClick();
        });
        AppLogin.await(() -> !edit.getString(R.string.select).equals(shown(edit, R.id.tv_birthday)));

        UserInfo again = AppLogin.logIn(host, "+919822200005");
        // The stored birthday is year-month-day with one- or two-digit month and day, and it
        // equals the label text exactly.
        assertTrue(again.getBirthday(), again.getBirthday().matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
        assertEquals(shown(edit, R.id.tv_birthday), again.getBirthday());
        assertTrue(again.isHideBirthday());
    }

    @Test
    public void avatarOptionOpensTheFullImage() {
        ProfileEditActivity edit = openProfileEdit("+919822200006").get();
        // Tapping the avatar opens an option dialog whose row index 2 opens the full image.
        edit.findViewById(R.id.iv_avatar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.recycler_view);
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1920);
        options.getChildAt(2).performClick();   // view full image
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreViewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        PreViewPhotoActivity photo = Robolectric.buildActivity(PreViewPhotoActivity.class, preview).setup().get();
        // The preview stays open and shows its save button.
        assertFalse(photo.isFinishing());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.tv_save).getVisibility());
    }
}
