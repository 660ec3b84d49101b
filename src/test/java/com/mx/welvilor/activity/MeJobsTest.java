/*
 * Checks the Me tab of the home screen for seeded users and the saving of the profile card. Each
 * test signs in with a seeded phone number through TestUsers.signIn, opens the home screen on its
 * "me" tab through openMeTab, and polls with TestUsers.await until backend answers reach the
 * views. Gallery is registered under the MediaStore authority only in the card test, so that the
 * save's insert lands in it and can be checked.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mx.welvilor.api.TestUsers;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.utils.StorageUtils;
import com.next.innovation.takatak.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The Me tab of the signed-in user and sharing my profile card. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /** The device's media store: records the files registered in it by path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can read what the app inserted through the resolver; it lives for the
         * whole process and is read only by the card test.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Records the DATA path and answers with the uri plus the new list size, so the first
         * insert returns the given uri with "/1" appended.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }
        /**
         * Query, type, delete and update do nothing; the card test checks only what was inserted.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the home screen on its Me tab, as HomeActivity.start(activity, "me", ...) does. */
    private static HomeActivity openMeTab() {
        // A plain activity acts as the caller, so the home screen opens from a start intent rather
        // than as the launcher activity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.Companion.start(caller, "me", FromStack.empty());
        return Screens.next(caller, HomeActivity.class);
    }

    /**
     * Looks through every page the pager has attached for the list that contains the liked video's
     * title, because child order does not follow tab order; it returns null until that list has
     * loaded, which is what the await polls for.
     */
    private static RecyclerView likedList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.list);
            if (Screens.names(list).contains("Old fort walk #travel")) {
                return list;
            }
        }
        return null;
    }

    /** 3.7: the Me tab shows my name, the counts' tabs, my videos and, on the third tab, what I liked. */
    @Test
    public void meTabShowsMyVideosAndLikes() throws Exception {
        // This seeded user has 2 public videos, 0 private and 1 liked; the test waits on the first
        // tab's text because the counts arrive from the backend.
        TestUsers.signIn("+911111111111");
        HomeActivity home = openMeTab();
        TabLayout tabs = home.findViewById(R.id.me_tab_layout);
        TestUsers.await(() -> tabs.getTabAt(0) != null && home.getString(R.string.me_tab_videos, 2L).contentEquals(tabs.getTabAt(0).getText()));
        assertEquals("Asha", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(home.getString(R.string.me_tab_liked, 1L), tabs.getTabAt(2).getText().toString());
        assertEquals(home.getString(R.string.me_tab_private, 0L), tabs.getTabAt(1).getText().toString());
        ViewPager pager = home.findViewById(R.id.view_pager);
        RecyclerView mine = pager.getChildAt(0).findViewById(R.id.list);
        TestUsers.await(() -> !Screens.names(mine).isEmpty());
        assertEquals(Arrays.asList("Sunrise dance #dance", "Street food tour #food"), Screens.names(mine));

        // Selecting the third tab makes the pager attach and load the liked page.
        pager.setCurrentItem(2);
        TestUsers.await(() -> likedList(pager) != null);
        assertEquals(Arrays.asList("Old fort walk #travel"), Screens.names(likedList(pager)));
    }

    /** 13.5 and 13.1 start on the Me tab: its edit button opens the profile editor, its settings icon the settings. */
    @Test
    public void meTabOpensProfileEditAndSettings() throws Exception {
        TestUsers.signIn("+911111111111");
        HomeActivity home = openMeTab();
        home.findViewById(R.id.btn_edit).performClick();
        // The edit button names ProfileEditActivity directly, while settings is reached only
        // through its action string.
        assertEquals(ProfileEditActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_settings).performClick();
        assertEquals("com.next.innovation.takatak.lite.settings", Shadows.shadowOf(home).getNextStartedActivity().getAction());
    }

    /** 3.8: the Me tab's share button opens my profile card, with my Takatak ID, which is saved as an image. */
    @Test
    public void shareMyProfileSavesTheCard() throws Exception {
        TestUsers.signIn("+912222222222");
        HomeActivity home = openMeTab();
        home.findViewById(R.id.profile_share_iv).performClick();
        ShareMyProfileActivity card = Screens.next(home, ShareMyProfileActivity.class);
        assertEquals("Ravi", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Takatak id: ravi", ((TextView) card.findViewById(R.id.tv_id)).getText().toString());

        // The provider and the write permission are set up just before the save, so the image can
        // be written and then registered in the media store.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.tv_save).performClick();
        assertEquals(card.getString(R.string.save_in_phone), ShadowToast.getTextOfLatestToast());
        // Exactly one file with the profile prefix must be saved; it must be non-empty, and its
        // absolute path must be the only one inserted into Gallery.
        File[] saved = StorageUtils.DownloadDirectory.getSaveDirectory().listFiles((dir, name) -> name.startsWith("MXTakaTak_my_profile_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(Arrays.asList(saved[0].getAbsolutePath()), Gallery.paths);
    }
}
