/*
 * Covers the music and hashtag pages, content search with suggestions and history, friend search
 * by name, and friends from the address book. Each test signs in a new user, starts the screen
 * through its Companion start method from a fresh caller activity, and waits with TestUsers.await
 * for lists filled from the backend. It reads their titles or names with Screens.names. Before
 * each test, the PlayerManager static instance field is replaced through reflection. AddressBook
 * is a ContentProvider that is registered under the contacts authority only in the contacts test.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.api.TestUsers;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.FeedList;
import com.mx.welvilor.module.SearchSuggestBean;
import com.mx.welvilor.player.PlayerManager;
import com.next.innovation.takatak.lite.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Music and hashtag pages, search, find friends by name and from contacts, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** The process's one PlayerManager follows this test's App (Robolectric makes one App a test). */
    @Before
    public void playerManagerOfThisApp() throws Exception {
        // The field is looked up by name with getDeclaredField, and setAccessible lets the write
        // through whatever its access modifier is.
        Field instance = PlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // null is the target because the field is static; the new manager is built on the current
        // test's application.
        instance.set(null, new PlayerManager(RuntimeEnvironment.getApplication()));
    }

    /**
     * A fresh caller per test means getNextStartedActivity sees only that test's own start.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 4.2: the music page names the sound and lists the videos that use it. */
    @Test
    public void musicPageListsTheVideosOfTheSound() throws Exception {
        TestUsers.signInNew();
        // Reads the dance tag's videos straight from the backend to find the id of the sound with
        // the expected name. The last match wins, and soundId stays null if none matches.
        JSONArray feeds = TestUsers.get("v2/tag/tagvideos?tag=dance&next=&size=24").getJSONArray("feeds");
        String soundId = null;
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject audio = feeds.getJSONObject(i).getJSONObject("audio");
            if (audio.getString("name").equals("Morning Beat")) {
                soundId = audio.getString("id");
            }
        }
        Activity caller = caller();
        MusicActivity.Companion.start(caller, soundId, FromStack.empty());
        MusicActivity music = Screens.next(caller, MusicActivity.class);
        RecyclerView list = music.findViewById(R.id.list);
        TestUsers.await(() -> !Screens.names(list).isEmpty());
        assertEquals(Arrays.asList("Sunrise dance #dance", "Rooftop moves #dance"), Screens.names(list));
        // The sound's name is filled after its own data arrives, so it gets a separate wait.
        TestUsers.await(() -> "Morning Beat".contentEquals(((TextView) music.findViewById(R.id.music_name_tv)).getText()));
        assertEquals("Morning Beat", ((TextView) music.findViewById(R.id.music_name_tv)).getText().toString());
    }

    /** 4.2: the music page brought back for a video of another sound shows that sound and its videos. */
    @Test
    public void musicPageBroughtBackForAnotherSoundShowsThatSound() throws Exception {
        TestUsers.signInNew();
        // Gson turns each tag's video JSON into a FeedList, and the first feed item of each tag is
        // taken.
        FeedItem dance = new Gson().fromJson(TestUsers.get("v2/tag/tagvideos?tag=dance&next=&size=24").toString(), FeedList.class).feeds.get(0);
        FeedItem food = new Gson().fromJson(TestUsers.get("v2/tag/tagvideos?tag=food&next=&size=24").toString(), FeedList.class).feeds.get(0);
        Activity caller = caller();
        MusicActivity.Companion.start(caller, dance, FromStack.empty());
        ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup();
        // The second start is not built as a new activity; its intent goes to the first page
        // through newIntent, as when the page is brought back.
        MusicActivity.Companion.start(caller, food, FromStack.empty());

        music.newIntent(Shadows.shadowOf(caller).getNextStartedActivity());

        TestUsers.await(() -> Screens.names(music.get().findViewById(R.id.list)).contains("Street food tour #food"));
        // The page must drop the first sound's videos and name once the second sound's list
        // arrives.
        assertFalse(Screens.names(music.get().findViewById(R.id.list)).contains("Sunrise dance #dance"));
        assertEquals(food.audio.name, ((TextView) music.get().findViewById(R.id.music_name_tv)).getText().toString());
    }

    /** Stopping the music before a sound opened by id alone has come leaves the page without a player. */
    @Test
    public void stopBeforeTheSoundHasComeLeavesThePageAsItIs() throws Exception {
        TestUsers.signInNew();
        Activity caller = caller();
        // The id matches no sound, so the page never gets one before the stop command runs.
        MusicActivity.Companion.start(caller, "no-such-sound", FromStack.empty());
        MusicActivity music = Screens.next(caller, MusicActivity.class);

        new MusicActivity.StopMusicCommand().execute(music);

        assertFalse(music.isFinishing());
    }

    /** 4.3: the hashtag page shows the tag's description from v2/tag/info and its videos. */
    @Test
    public void hashtagPageShowsHeaderAndVideos() throws Exception {
        TestUsers.signInNew();
        Activity caller = caller();
        HashtagActivity.Companion.start(caller, "food", FromStack.empty());
        HashtagActivity hashtag = Screens.next(caller, HashtagActivity.class);
        RecyclerView list = hashtag.findViewById(R.id.list);
        TextView desc = hashtag.findViewById(R.id.hashtag_desc_tv);
        // The description and the video list arrive separately, so the wait covers both before
        // anything is asserted.
        TestUsers.await(() -> !Screens.names(list).isEmpty() && desc.getText().length() > 0);
        assertEquals("#food", ((TextView) hashtag.findViewById(R.id.hashtag_name_tv)).getText().toString());
        assertEquals("What is cooking today", desc.getText().toString());
        assertEquals(Arrays.asList("Street food tour #food", "Dumplings at home #food"), Screens.names(list));
    }

    private static List<String> suggestions(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            // Items that are not suggestion beans are listed through String.valueOf, so history
            // entries still appear in the result.
            texts.add(item instanceof SearchSuggestBean.SearchSuggestItem ? ((SearchSuggestBean.SearchSuggestItem) item).text
                    : String.valueOf(item));
        }
        return texts;
    }

    /** 4.4: typing suggests, the search shows videos and users in their tabs and is kept in the history. */
    @Test
    public void searchSuggestsThenShowsResultsAndKeepsHistory() throws Exception {
        TestUsers.signInNew();
        Activity caller = caller();
        SearchContentsActivity.Companion.start(caller, FromStack.empty());
        SearchContentsActivity search = Screens.next(caller, SearchContentsActivity.class);
        EditText input = search.findViewById(R.id.edit_input);
        RecyclerView suggest = search.findViewById(R.id.recycler_view);

        // A partial word yields exactly one suggestion, the matching hashtag.
        input.setText("dan");
        TestUsers.await(() -> suggestions(suggest).contains("#dance"));
        assertEquals(Arrays.asList("#dance"), suggestions(suggest));

        input.setText("dance");
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results pager exists only after a search, so its lookup is retried until it is
        // found.
        TestUsers.await(() -> search.findViewById(R.id.search_view_pager) != null);
        androidx.viewpager.widget.ViewPager pager = search.findViewById(R.id.search_view_pager);
        pager.setCurrentItem(1);
        // The pager must hold three pages; child 1 holds videos and child 2 holds users.
        TestUsers.await(() -> pager.getChildCount() == 3 && !Screens.names(pager.getChildAt(1).findViewById(R.id.recycler_view)).isEmpty());
        RecyclerView videos = pager.getChildAt(1).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Sunrise dance #dance", "Rooftop moves #dance"), Screens.names(videos));

        pager.setCurrentItem(2);
        android.view.View noUsers = pager.getChildAt(2).findViewById(R.id.no_data_layout);
        // Searching the hashtag word finds no users, so the users page shows its empty layout.
        TestUsers.await(() -> noUsers.getVisibility() == android.view.View.VISIBLE);
        input.setText("Omar");
        // the typed text hides the results (a committed hide) before search is pressed
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView users = pager.getChildAt(2).findViewById(R.id.recycler_view);
        TestUsers.await(() -> Screens.names(users).contains("Omar"));
        assertEquals(Arrays.asList("Omar"), Screens.names(users));
        TestUsers.await(() -> Screens.find(users, "Omar") != null);
        Screens.row(users, "Omar").performClick();
        // Clicking the user row starts the profile with that user's id in publisher_id.
        assertEquals(TestUsers.idOf("Omar"), Screens.next(search, PublisherActivity.class).getIntent().getStringExtra("publisher_id"));

        input.setText("");
        // Emptying the input brings back the history, newest search first, which is why the second
        // search is listed first.
        TestUsers.await(() -> suggestions(suggest).size() == 2);
        assertEquals(Arrays.asList("Omar", "dance"), suggestions(suggest));
    }

    /** The device's address book: contacts by id, each with one number. */
    public static class AddressBook extends ContentProvider {
        /**
         * Contact i, counted from 1, has the number NUMBERS[i - 1].
         */
        static final String[] NUMBERS = {"+91 22222-22222", "+91 98765 43210"};

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A path starting with /contacts returns the ids 1 and 2; any other query is treated
            // as a phone lookup for one contact.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor ids = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                for (int i = 1; i <= NUMBERS.length; i++) {
                    ids.addRow(new Object[]{String.valueOf(i)});
                }
                return ids;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The id is parsed from the text after the first '=' in the selection. For example, a
            // selection ending in "=2" returns the second number, while one ending in "= 2" makes
            // parseInt throw.
            int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1));
            phones.addRow(new Object[]{NUMBERS[id - 1]});
            return phones;
        }
        /**
         * Writes are ignored, and no MIME type is reported.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** 4.6: friends from contacts lists the people of my address book who use the app. */
    @Test
    public void friendsFromContactsListsContactsOnTheApp() throws Exception {
        TestUsers.signInNew();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS lets the screen read the address book without a permission
        // prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity caller = caller();
        FriendConnectActivity.Companion.start(caller, FromStack.empty());
        FriendConnectActivity connect = Screens.next(caller, FriendConnectActivity.class);
        RecyclerView list = connect.findViewById(R.id.connect_recycler_view);
        TestUsers.await(() -> !Screens.names(list).isEmpty());
        // Only one name is expected, so only one of the two numbers belongs to a user the backend
        // knows.
        assertEquals(Arrays.asList("Ravi"), Screens.names(list));
    }

    /** 4.5: find friends suggests people of my city and finds others by name. */
    @Test
    public void findFriendsSuggestsAndSearchesByName() throws Exception {
        TestUsers.signInNew();
        Activity caller = caller();
        FriendSearchActivity.Companion.start(caller, FromStack.empty());
        FriendSearchActivity friends = Screens.next(caller, FriendSearchActivity.class);
        RecyclerView suggested = friends.findViewById(R.id.suggest_recycler_view);
        TestUsers.await(() -> !Screens.names(suggested).isEmpty());
        assertTrue(Screens.names(suggested).toString(), Screens.names(suggested).containsAll(Arrays.asList("Asha", "Mei")));
        // The suggestions hold two named users but not the third.
        assertTrue(!Screens.names(suggested).contains("Ravi"));

        EditText input = friends.findViewById(R.id.search_et);
        input.setText("Omar");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = friends.findViewById(R.id.search_recycler_view);
        TestUsers.await(() -> !Screens.names(found).isEmpty());
        assertEquals(Arrays.asList("Omar"), Screens.names(found));
        // Clearing earlier starts leaves only the one the row click makes, which the final null
        // check relies on.
        Shadows.shadowOf(friends).clearNextStartedActivities();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the row's click throttle
        Screens.row(found, "Omar").performClick();
        assertEquals(TestUsers.idOf("Omar"), Screens.next(friends, PublisherActivity.class).getIntent().getStringExtra("publisher_id"));
        // The single click must start the profile once and nothing else.
        assertEquals(null, Shadows.shadowOf(friends).getNextStartedActivity());
    }
}
