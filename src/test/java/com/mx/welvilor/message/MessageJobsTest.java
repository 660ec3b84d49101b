/*
 * Runs the notifications flows end to end through the app's own login, API clients and screens on
 * Robolectric's main looper. Helpers create users by phone login and make API calls, then pump the
 * looper until the callback arrives. They open HomeActivity on the notifications tab and open a
 * type's screen by clicking its row. Each API call acts as whoever is logged in, so tests log in
 * the acting user before every follow, like or settings change, and log the inbox owner back in
 * before opening screens. The PHONES counter is shared across tests and gives every new user a
 * distinct phone number.
 */
package com.mx.welvilor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mx.welvilor.LoginHelper;
import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.activity.MessageMergeMoreActivity;
import com.mx.welvilor.activity.PublisherActivity;
import com.mx.welvilor.api.FollowRequests;
import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.api.ViewCountManager;
import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.module.FollowListBean;
import com.mx.welvilor.module.LoginPreCheckBean;
import com.mx.welvilor.module.MessageList;
import com.mx.welvilor.module.MessageOverview;
import com.mx.welvilor.module.MessageOverviewList;
import com.mx.welvilor.module.PublisherBean;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.next.innovation.takatak.lite.R;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The notifications tab opened from the home screen, the message list of a type it
 * opens, long-press delete, mark read and follow requests, against the stand-in backend. The
 * messages come from other users' follows, made through the app's own follow request.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Seeded from nanoTime modulo one billion, so each run starts at a different value. Each
     * newUser increments it first, so PHONES.get() right after newUser gives that user's number:
     * with a seed of 123, the user gets "+8124" and get() returns 124.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 1_000_000_000L);

    /**
     * Polls up to 200 times at 20 ms, about four seconds, and returns quietly on timeout, so
     * callers assert the condition themselves afterwards.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the requests in flight finish. */
    public static void idle() throws InterruptedException {
        // A fixed 25 rounds of 20 ms, about half a second, for cases where there is no condition
        // to wait on.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs a new user in the way the phone login finishes (LoginHelper); returns the user id. */
    public static String newUser(Activity activity) throws InterruptedException {
        // Gson fills the bean straight from JSON; the token is "+8" followed by the next counter
        // value.
        LoginPreCheckBean preCheck = new Gson().fromJson("{\"type\":\"phone\",\"token\":\"+8" + PHONES.incrementAndGet()
                + "\"}", LoginPreCheckBean.class);
        // Only onSucceed fills the id; on failure it stays null and the assertNotNull below fails.
        String[] id = new String[1];
        LoginHelper.continuePhoneLogin(activity, preCheck, "test", 0, null, new ILoginCallback() {
            @Override public void onCancelled() { }
            @Override public void onFailed() { }
            @Override public boolean onPrepareRequest() { return true; }
            @Override public void onSucceed(UserInfo userInfo) { id[0] = userInfo.getId(); }
        });
        idleUntil(() -> id[0] != null);
        assertNotNull(id[0]);
        return id[0];
    }

    /** One request through the app's API, answered on the main looper. */
    public static <T> T call(Consumer<HttpClient.ResultCallback<T>> request) throws InterruptedException {
        List<T> result = new ArrayList<>();
        boolean[] done = new boolean[1];
        request.accept(new com.mx.welvilor.api.BaseResultHandler<T>() {
            @Override public void onSuccess(T data) { result.add(data); done[0] = true; }
            @Override public void onError(int code, String message) { done[0] = true; }
        });
        idleUntil(() -> done[0]);
        // onError only marks the call done, so a failed request returns null.
        return result.isEmpty() ? null : result.get(0);
    }

    public static void follow(String userId) throws InterruptedException {
        // The raw cast passes the generic callback where follow expects a different callback type.
        call(cb -> FollowRequests.INSTANCE.follow(false, userId, "follow", 1, (HttpClient.ResultCallback) cb));
    }

    /** The home screen opened on the notifications tab, as WebLinksRouter and the bottom bar do. */
    static HomeActivity openNotificationsTab(Activity from) throws InterruptedException {
        // Under Robolectric, launch only records the intent; the next line builds the activity
        // from that recorded intent.
        HomeActivity.Companion.launch(from, "notifications", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits until the tab's list holds at least one MessageOverview row, that is, until the
        // overview has loaded.
        idleUntil(() -> items(home).stream().anyMatch(o -> o instanceof MessageOverview));
        return home;
    }

    static List<Object> items(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Copied, so each call is a snapshot; callers call items again to see later changes.
        List<Object> items = new ArrayList<>(((MultiTypeAdapter) list.getAdapter()).getItems());
        return items;
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Robolectric does not lay out views on its own, so the list is measured and laid out at
        // 1080x1920 by hand. Only then does the layout manager hold row views, and
        // findViewByPosition returns null for positions outside that area.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Clicks the tab's row of the given type and opens the screen it starts. */
    static Activity openType(HomeActivity home, String type) throws InterruptedException {
        List<Object> items = items(home);
        // The last matching row wins; if no row matches, position stays -1 and findViewByPosition
        // finds no view to click.
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MessageOverview && type.equals(((MessageOverview) items.get(i)).type)) {
                position = i;
            }
        }
        row(home, position).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // MessageRouter maps the type to the activity class the row started, so the recorded
        // intent is built into that class.
        Activity screen = Robolectric.buildActivity(MessageRouter.getActivityClass(type), started).setup().get();
        idleUntil(() -> !items(screen).isEmpty());
        return screen;
    }

    static MessageList inbox(String type) throws InterruptedException {
        // Reads the logged-in user's messages of one type straight from the API, so tests can
        // check the backend state apart from any screen.
        return call(cb -> WelvilorApi.getMessageList("v2/message/list_type", type, "", 20, false, cb));
    }

    public static void login(Activity activity, String phone) throws InterruptedException {
        // Unlike newUser, this reuses a given phone number and so logs an existing user back in.
        LoginPreCheckBean preCheck = new Gson().fromJson("{\"type\":\"phone\",\"token\":\"" + phone + "\"}", LoginPreCheckBean.class);
        boolean[] in = new boolean[1];
        LoginHelper.continuePhoneLogin(activity, preCheck, "test", 0, null, new ILoginCallback() {
            @Override public void onCancelled() { }
            @Override public void onFailed() { }
            @Override public boolean onPrepareRequest() { return true; }
            @Override public void onSucceed(UserInfo userInfo) { in[0] = true; }
        });
        idleUntil(() -> in[0]);
        assertTrue(in[0]);
    }

    /** A new user with one follower; the follower's name is returned with the user logged in again. */
    private String[] followedUser(Activity activity) throws InterruptedException {
        // The owner's phone is read before the second newUser advances the counter. The fan stays
        // logged in, so follow(me) and the name lookup both act as the fan. The owner is logged in
        // again last, and the result is {me, fan, fanName}.
        String me = newUser(activity);
        String myPhone = "+8" + PHONES.get();
        String fan = newUser(activity);
        follow(me);
        String fanName = com.torvitec.login.open.UserManager.getUserInfo().getName();
        login(activity, myPhone);
        return new String[]{me, fan, fanName};
    }

    @Test
    public void notificationsTabShowsTheInboxByTypeWithUnreadCounts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        followedUser(activity);
        HomeActivity home = openNotificationsTab(activity);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items(home).size(); i++) {
            if (items(home).get(i) instanceof MessageOverview) {
                View row = row(home, i);
                shown.add(((TextView) row.findViewById(R.id.msg_merge_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.msg_count)).getText());
            }
        }
        // Each overview row contributes its name and unread count, in adapter order.
        assertEquals("[New followers 1, System 1]", shown.toString());
    }

    @Test
    public void typeListOpensFromTheTabAndLongPressDeletesOnTheBackend() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String fanName = followedUser(activity)[2];
        Activity followers = openType(openNotificationsTab(activity), "17003");
        assertTrue(followers instanceof FollowListActivity);

        View row = row(followers, 0);
        assertEquals(fanName, ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // A long press opens the delete dialog, which is fetched as the latest dialog; the wait
        // ends when no Message row is left.
        row.performLongClick();
        MessageDeleteDialog dialog = (MessageDeleteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete).performClick();
        idleUntil(() -> items(followers).stream().noneMatch(o -> o instanceof com.mx.welvilor.module.Message));

        // The "17003" inbox is empty after the delete while "17006" still holds one message, so
        // the delete removed only the pressed type's message.
        assertTrue(inbox("17003").list.isEmpty());
        assertEquals(1, inbox("17006").list.size());
    }

    @Test
    public void openingAFollowerMarksTheMessageRead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String fan = followedUser(activity)[1];
        Activity followers = openType(openNotificationsTab(activity), "17003");

        View row = row(followers, 0);
        // The red dot disappears as soon as the row is clicked, before any request finishes; idle
        // then lets the read request reach the backend.
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_red_dot).getVisibility());
        row.performClick();
        Intent publisher = shadowOf(followers).getNextStartedActivity();
        assertEquals(PublisherActivity.class.getName(), publisher.getComponent().getClassName());
        assertEquals(View.GONE, row.findViewById(R.id.msg_red_dot).getVisibility());
        idle();

        assertEquals(fan, inbox("17003").list.get(0).publisher.id);
        // After the click the "17003" message has status 1, while the "17006" message keeps status
        // 0.
        assertEquals(1, inbox("17003").list.get(0).status);
        assertEquals(0, inbox("17006").list.get(0).status);
    }

    @Test
    public void moreOfAMergedLikeListsEveryoneWhoLikedTheVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String video = "v1008"; // the first seeded user's first video
        List<String> fans = new ArrayList<>();
        // newUser leaves each new user logged in, so every like is counted for a different user;
        // that makes five likes from five users.
        for (int i = 0; i < 5; i++) {
            fans.add(newUser(activity));
            call(cb -> ViewCountManager.INSTANCE.updateCount(video, "like", 1, (HttpClient.ResultCallback) cb));
        }
        // Logs in with a fixed phone number, so the likes inbox opened next belongs to that
        // account.
        login(activity, "+911111111111");
        Activity likes = openType(openNotificationsTab(activity), "17001");
        List<Object> rows = items(likes);
        int position = 0;
        // Finds the first Message row for this video; if none matches, the scan runs past the end
        // of the list and get throws.
        while (!(rows.get(position) instanceof com.mx.welvilor.module.Message)
                || !video.equals(((com.mx.welvilor.module.Message) rows.get(position)).extra.vid)) {
            position++;
        }
        row(likes, position).findViewById(R.id.more).performClick();
        Intent started = shadowOf(likes).getNextStartedActivity();
        MessageMergeMoreActivity more = Robolectric.buildActivity(MessageMergeMoreActivity.class, started).setup().get();
        idleUntil(() -> items(more).stream().anyMatch(o -> o instanceof PublisherBean));

        List<String> shown = new ArrayList<>();
        for (Object o : items(more)) {
            if (o instanceof PublisherBean) {
                shown.add(((PublisherBean) o).id);
            }
        }
        // containsAll lets the list hold likers besides these five.
        assertTrue(shown + " has " + fans, shown.containsAll(fans));
    }

    @Test
    public void pollingPutsMessagesNewerThanTheTabOnTheRedDot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] users = followedUser(activity);
        // followedUser's last newUser was the fan, so one less than the counter is the owner's
        // number: owner "+8124", fan "+8125", so 125 - 1 gives 124.
        String myPhone = "+8" + (PHONES.get() - 1);
        HomeActivity home = openNotificationsTab(activity);
        TextView redDot = home.findViewById(R.id.red_dot_num);
        // These two follows happen after the tab was opened, so only they are newer than the tab;
        // the owner is logged in again before polling.
        newUser(activity);
        follow(users[0]);
        newUser(activity);
        follow(users[0]);
        login(activity, myPhone);

        // Sending this action asks for a poll; the red dot shows "2", counting only the two later
        // follows and not the first.
        activity.sendBroadcast(new Intent("com.next.innovation.takatak.notification"));
        idleUntil(() -> redDot.getVisibility() == View.VISIBLE);
        assertEquals("2", redDot.getText().toString());
    }

    @Test
    public void followedCreatorsNewVideosRaiseTheFollowingBadgeOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        newUser(activity);
        // A new user follows "u1000", so opening the tab can find new videos from a followed
        // creator.
        follow("u1000"); // the first seeded user, who has videos
        openNotificationsTab(activity);
        // Waits until the preference "last_following_ntf_state" reads 1.
        idleUntil(() -> SharedPrefUtils.getInt(activity, "last_following_ntf_state", 0) == 1);
        assertEquals(1, SharedPrefUtils.getInt(activity, "last_following_ntf_state", 0));
    }

    @Test
    public void followRequestsAcceptedAndDeclined() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String me = newUser(activity);
        String myPhone = "+8" + PHONES.get();
        // Sets privateAccount to 1 while the owner is logged in, so the two follows below arrive
        // as "17007" requests instead of direct follows.
        call(cb -> WelvilorApi.updateSettings(Collections.singletonMap("privateAccount", 1), (HttpClient.ResultCallback) cb));
        String declined = newUser(activity);
        follow(me);
        String accepted = newUser(activity);
        follow(me);
        login(activity, myPhone);

        Activity requests = openType(openNotificationsTab(activity), "17007");
        assertTrue(requests instanceof FollowRequestActivity);
        // newest first: the accepted asker's request, then the declined one's
        row(requests, 1).findViewById(R.id.reject_tv).performClick();
        idleUntil(() -> items(requests).stream().filter(o -> o instanceof com.mx.welvilor.module.Message).count() == 1);
        row(requests, 0).findViewById(R.id.accept_tv).performClick();
        idleUntil(() -> items(requests).stream().noneMatch(o -> o instanceof com.mx.welvilor.module.Message));

        assertTrue(inbox("17007").list.isEmpty());
        // Reads the owner's follower list: it must hold exactly the accepted asker.
        FollowListBean fans = call(cb -> FollowRequests.INSTANCE.fetchFollowList(false, me, "follower", (com.mx.welvilor.api.BaseResultHandler) cb));
        List<String> ids = new ArrayList<>();
        for (PublisherBean p : fans.followList) {
            ids.add(p.id);
        }
        assertEquals(Collections.singletonList(accepted), ids);
        assertFalse(ids.contains(declined));
    }

    @Test
    public void withNotificationsOffTheTabPutsThePermissionTipFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        followedUser(activity);
        // Notifications are switched off on the shadow NotificationManager before the tab opens,
        // so the tab builds its list with the tip row first.
        shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        HomeActivity home = openNotificationsTab(activity);

        List<Object> shown = items(home);
        assertTrue(shown.get(0) instanceof com.mx.welvilor.fcm.TipNotificationItem);
        assertTrue(shown.get(1) instanceof MessageOverview);
    }
}
