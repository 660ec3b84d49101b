/*
 * Covers a creator's profile, follow and unfollow, remove follower, block, report and the
 * followers lists, run against the backend reached through TestUsers and TestBackend. Each test
 * signs in with TestUsers, starts screens through their Companion start methods and Screens.next,
 * and acts through views. It then waits with TestUsers.await until the screen or the publisher
 * record read back from v1/publisher shows the effect. openProfile blocks until the header is
 * filled, and awaitField polls one int field of that record. follow sends a follow request
 * straight through FollowRequests without any screen, and sheetAction picks an entry from the
 * profile's share sheet. The expected names and lists are what the backend holds for its named
 * users.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mx.welvilor.api.FollowRequests;
import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.api.TestUsers;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.list.MxRecyclerView;
import com.mx.welvilor.module.FollowResult;
import com.mx.welvilor.view.FollowButton;
import com.next.innovation.takatak.lite.R;
import com.torvitec.login.model.UserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A creator's profile and what it offers, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Opens the profile as the program does (PublisherActivity.start) and waits for its header. */
    private static PublisherActivity openProfile(String publisherId, String name) throws Exception {
        // A plain Activity serves only as the caller whose started intent Screens.next picks up.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PublisherActivity.Companion.start(caller, publisherId, null, null, FromStack.empty());
        PublisherActivity profile = Screens.next(caller, PublisherActivity.class);
        TextView shown = profile.findViewById(R.id.publisher_name_tv);
        // The header is filled only after the profile's request answers, so the wait covers both
        // the name and a non-empty follower count; later steps read follower_count at once.
        TestUsers.await(() -> name.contentEquals(shown.getText())
                && ((TextView) profile.findViewById(R.id.follower_count)).getText().length() > 0);
        assertEquals(name, shown.getText().toString());
        return profile;
    }

    private static JSONObject publisher(String id) throws Exception {
        // The record is read as the currently signed-in user sees it, which is why is_follow and
        // is_fan depend on who is signed in when it is called.
        return TestUsers.get("v1/publisher?id=" + id);
    }

    /** Waits until the backend shows the publisher's field at the value. */
    private static void awaitField(String id, String field, int value) throws Exception {
        // Any exception in the request or JSON parsing counts as not yet, so a failed read keeps
        // polling.
        TestUsers.await(() -> {
            try {
                return publisher(id).getInt(field) == value;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static void follow(String id) throws Exception {
        AtomicReference<FollowResult> done = new AtomicReference<>();
        // Only onSuccess fills done; an error leaves it empty, so the wait below never ends
        // through an error.
        FollowRequests.INSTANCE.follow(false, id, "follow", 1, new HttpClient.ResultCallback<FollowResult>() {
            @Override public FollowResult processResult(FollowResult value) { return value; }
            @Override public void onSuccess(FollowResult data) { done.set(data); }
            @Override public void onError(int statusCode, String message) { }
        });
        TestUsers.await(() -> done.get() != null);
    }

    /** Opens the profile's sheet (share icon) and picks the action shown with this text. */
    private static void sheetAction(PublisherActivity profile, int text) {
        profile.findViewById(R.id.iv_share).performClick();
        // Idling the main looper runs the posted work that shows the sheet, so getLatestDialog
        // returns it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // clickText finds the entry by its shown label and clicks the nearest ancestor that has a
        // click listener.
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), profile.getString(text));
    }

    /** 3.1: the header shows the creator from v1/publisher, the two tabs their videos and their likes. */
    @Test
    public void creatorProfileShowsHeaderVideosAndLikes() throws Exception {
        TestUsers.signInNew();
        PublisherActivity profile = openProfile(TestUsers.idOf("Asha"), "Asha");
        RecyclerView videos = profile.findViewById(R.id.list);
        TestUsers.await(() -> !Screens.names(videos).isEmpty());
        // Titles are compared in order, so the list must show the creator's videos in the
        // backend's order.
        assertEquals(Arrays.asList("Sunrise dance #dance", "Street food tour #food"), Screens.names(videos));

        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(1);
        ViewPager pager = profile.findViewById(R.id.view_pager);
        // The second page's view exists only once the pager has created it, so the wait covers
        // both its existence and a non-empty list; pages are read by child index.
        TestUsers.await(() -> pager.getChildCount() > 1 && !Screens.names(pager.getChildAt(1).findViewById(R.id.list)).isEmpty());
        RecyclerView likes = (RecyclerView) pager.getChildAt(1).findViewById(R.id.list);
        assertEquals(Arrays.asList("Old fort walk #travel"), Screens.names(likes));
    }

    /** 3.2: the follow button follows (backend records it, count goes up), a second click unfollows. */
    @Test
    public void followButtonFollowsAndUnfollows() throws Exception {
        TestUsers.signInNew();
        String omar = TestUsers.idOf("Omar");
        // The starting count comes from the backend; for example, with 10 followers the label must
        // read 11 after the first click and 10 again after the second.
        long before = publisher(omar).getLong("follower");
        PublisherActivity profile = openProfile(omar, "Omar");

        profile.findViewById(R.id.follow_button).performClick();
        TestUsers.await(() -> String.valueOf(before + 1).contentEquals(((TextView) profile.findViewById(R.id.follower_count)).getText()));
        // is_follow reads 1 once the signed-in user follows.
        assertEquals(1, publisher(omar).getInt("is_follow"));
        assertEquals(String.valueOf(before + 1), ((TextView) profile.findViewById(R.id.follower_count)).getText().toString());

        profile.findViewById(R.id.follow_button).performClick();
        TestUsers.await(() -> String.valueOf(before).contentEquals(((TextView) profile.findViewById(R.id.follower_count)).getText()));
        assertEquals(0, publisher(omar).getInt("is_follow"));
    }

    /** A follow answered after the profile page has gone leaves the gone page alone. */
    @Test
    public void followAnsweredAfterTheProfileHasGone() throws Exception {
        TestUsers.signInNew();
        String mei = TestUsers.idOf("Mei");
        PublisherActivity profile = openProfile(mei, "Mei");

        profile.findViewById(R.id.follow_button).performClick();
        // Every fragment is removed right after the click, before the follow answer can arrive.
        for (Fragment page : profile.getSupportFragmentManager().getFragments()) {
            profile.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        }
        // The backend records the follow first; the sleep then gives the answer time to come back,
        // and idling runs whatever it posted to the main thread. The test passes if that work
        // throws nothing.
        awaitField(mei, "is_follow", 1);
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, publisher(mei).getInt("is_follow"));
    }

    /** 3.2: the follow button of a suggested friend follows them. */
    @Test
    public void followFromFriendSuggestions() throws Exception {
        TestUsers.signInNew();
        String mei = TestUsers.idOf("Mei");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FriendSearchActivity.Companion.start(caller, FromStack.empty());
        FriendSearchActivity friends = Screens.next(caller, FriendSearchActivity.class);
        RecyclerView suggested = friends.findViewById(R.id.suggest_recycler_view);
        TestUsers.await(() -> Screens.find(suggested, "Mei") != null);

        // The click goes to the follow button inside the row that shows the name.
        Screens.row(suggested, "Mei").findViewById(R.id.follow_button).performClick();
        awaitField(mei, "is_follow", 1);
        assertEquals(1, publisher(mei).getInt("is_follow"));
    }

    /** A private account's profile shows the lock instead of its videos; follow sends a request. */
    @Test
    public void privateAccountShowsLockAndFollowSendsARequest() throws Exception {
        TestUsers.signInNew();
        String lena = TestUsers.idOf("Lena");
        PublisherActivity profile = openProfile(lena, "Lena");
        // For this account the lock layout is shown and the video pager is hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.private_account_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.view_pager).getVisibility());

        profile.findViewById(R.id.follow_button).performClick();
        FollowButton follow = profile.findViewById(R.id.follow_button);
        // For this account, the button state and is_follow reach 5 and 2 rather than the 1 a plain
        // follow gives.
        TestUsers.await(() -> follow.getFollowState() == 5);
        assertEquals(5, follow.getFollowState());
        assertEquals(2, publisher(lena).getInt("is_follow"));
    }

    /** 3.3: on a follower's profile, the sheet's remove-follower (confirmed) ends their following. */
    @Test
    public void removeFollowerFromTheirProfile() throws Exception {
        // Signs in by a known phone to get my id, signs in a new user who follows me, then signs
        // back in by the same phone. The fan's record, read as me, then shows is_fan 1.
        String myPhone = TestUsers.newPhone();
        UserInfo me = TestUsers.signIn(myPhone);
        UserInfo fan = TestUsers.signInNew();
        follow(me.getId());
        TestUsers.signIn(myPhone);
        assertEquals(1, publisher(fan.getId()).getInt("is_fan"));
        PublisherActivity profile = openProfile(fan.getId(), fan.getName());

        // The remove-follower entry asks for confirmation, and Screens.confirm presses the
        // positive button.
        sheetAction(profile, R.string.share_more_remove_follower);
        Screens.confirm();
        awaitField(fan.getId(), "is_fan", 0);
        assertEquals(0, publisher(fan.getId()).getInt("is_fan"));
    }

    /** 3.4: block from the profile's sheet; the blocked list shows them and unblocks them. */
    @Test
    public void blockFromProfileThenUnblockFromTheBlockedList() throws Exception {
        TestUsers.signInNew();
        String mei = TestUsers.idOf("Mei");
        PublisherActivity profile = openProfile(mei, "Mei");
        sheetAction(profile, R.string.share_more_block);
        Screens.confirm();
        // After the confirmed block, blocked reads 2 on the backend, and after the unblock it
        // reads 0.
        awaitField(mei, "blocked", 2);
        assertEquals(2, publisher(mei).getInt("blocked"));

        // The settings screen is built directly, without a start intent.
        Activity settings = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        settings.findViewById(R.id.blocked_accounts).performClick();
        BlockedAccountsActivity blocked = Screens.next(settings, BlockedAccountsActivity.class);
        RecyclerView list = blocked.findViewById(R.id.recycler_view);
        TestUsers.await(() -> !Screens.names(list).isEmpty());
        assertEquals(Arrays.asList("Mei"), Screens.names(list));
        // findViewById on the list returns the first block button, which belongs to the only row.
        list.findViewById(R.id.block_btn).performClick();
        Screens.confirm();
        awaitField(mei, "blocked", 0);
        assertEquals(0, publisher(mei).getInt("blocked"));
    }

    /** 3.5: report from the profile's sheet posts the picked reason for the creator. */
    @Test
    public void reportCreatorSendsTheReason() throws Exception {
        TestUsers.signInNew();
        String ravi = TestUsers.idOf("Ravi");
        PublisherActivity profile = openProfile(ravi, "Ravi");
        sheetAction(profile, R.string.share_more_report);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.report_profile)).setChecked(true);
        dialog.findViewById(R.id.report_submit).performClick();
        String reason = ((RadioButton) dialog.findViewById(R.id.report_profile)).getText().toString();
        // TestBackend.reports returns each received report as a map; the one for this creator is
        // matched by its id. Its type is publisher, and its content is the radio button's text.
        TestUsers.await(() -> TestBackend.reports().stream().anyMatch(r -> ravi.equals(r.get("id"))));
        Map<String, Object> report = TestBackend.reports().stream().filter(r -> ravi.equals(r.get("id"))).findFirst().get();
        assertEquals("publisher", report.get("type"));
        assertEquals(reason, report.get("content"));
    }

    /** 3.6: the followers count opens the followers list with who follows the creator. */
    @Test
    public void followersCountOpensTheFollowersList() throws Exception {
        TestUsers.signInNew();
        PublisherActivity profile = openProfile(TestUsers.idOf("Asha"), "Asha");
        profile.findViewById(R.id.follower_layout).performClick();
        FollowingActivity followers = Screens.next(profile, FollowingActivity.class);
        RecyclerView list = followers.findViewById(R.id.recycler_view);
        TestUsers.await(() -> !Screens.names(list).isEmpty());
        List<String> names = Screens.names(list);
        // Only membership is checked, so the followers list may hold other users as well, but not
        // the one named in assertFalse.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Mei", "Omar")));
        assertFalse(names.contains("Ravi"));
    }

    /** A followers list longer than a page goes on from its own place after the following tab has loaded. */
    @Test
    public void followersPageOnAfterTheFollowingTabHasLoaded() throws Exception {
        // The first new user is the one followed; each loop pass signs in another new user who
        // then follows them, 16 in all.
        UserInfo star = TestUsers.signInNew();
        for (int i = 0; i < 16; i++) {
            TestUsers.signInNew();
            follow(star.getId());
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FollowingActivity.Companion.start(caller, star.getId(), star.getName(), 0, 16, 0, FromStack.empty());
        FollowingActivity lists = Screens.next(caller, FollowingActivity.class);
        MxRecyclerView followers = null;
        MxRecyclerView following = null;
        // Tabs are told apart by their following_type argument; any tab whose value is not
        // follower is taken as the following list.
        for (Fragment tab : lists.getSupportFragmentManager().getFragments()) {
            MxRecyclerView list = tab.requireView().findViewById(R.id.recycler_view);
            if ("follower".equals(tab.requireArguments().getString("following_type"))) {
                followers = list;
            } else {
                following = list;
            }
        }
        MxRecyclerView followerList = followers;
        SwipeRefreshLayout followingRefresh = (SwipeRefreshLayout) following.getParent();
        // The first page shows 15 of the 16 followers; the wait also lets the following tab finish
        // its first load.
        TestUsers.await(() -> Screens.names(followerList).size() == 15 && !followingRefresh.isRefreshing());
        // Refreshing the following tab and waiting for it to end makes that tab load after the
        // followers' first page.
        following.startRefreshing();
        TestUsers.await(() -> !followingRefresh.isRefreshing());

        // onRetry asks the followers list for its next page; reaching 16 (15 plus the last one)
        // shows it carried on from its own position.
        followerList.onRetry();

        TestUsers.await(() -> Screens.names(followerList).size() == 16);
        assertEquals(16, Screens.names(followerList).size());
    }
}
