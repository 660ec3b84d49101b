/*
 * Exercises H5PageActivity and its clientBridge JavaScript interface under Robolectric. open
 * clears DeviceRisk's flags, builds the page from the Intent its start method recorded, and keeps
 * the page, WebView and bridge in fields. Tests call bridge methods with JSON strings, run the
 * main looper with idle because the bridge does its work there, and read the script the page
 * evaluated, which answer parses as callback(json);. Signed-in users come from TestUsers' backend
 * helpers. cleanDevice, riskFlags and webView are also used from HomeFeedsJobsTest.
 */
package com.mx.welvilor.h5;

import static com.mx.welvilor.api.TestUsers.api;
import static com.mx.welvilor.api.TestUsers.await;
import static com.mx.welvilor.api.TestUsers.keep;
import static com.mx.welvilor.api.TestUsers.newUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.activity.InviteContactsActivity;
import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.api.ViewCountManager;
import com.mx.welvilor.friend.ContactBean;
import com.mx.welvilor.utils.DeviceRisk;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.next.innovation.takatak.lite.R;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;
import com.torvitec.login.ui.LoginPendingActivity;

import app.resources.ViewIds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * An H5 page opened through its start method, and the calls a page makes on its
 * clientBridge (with their JSON, as the page's script would), answered through the page's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeJobsTest {

    /**
     * Set by open, which every test calls first.
     */
    private H5PageActivity page;
    private WebView webView;
    private ClientBridge bridge;

    /** A new user whose invitation another new user took (10 cash), signed in. */
    private static void signInInvitedOnce() throws Exception {
        // The first new user's invite link comes from its cash account; a second new user applies
        // the code from that link's query string with its own token; keep then stores the first
        // user as the one signed in.
        JSONObject user = newUser();
        String link = api("GET", "v2/cash/account", null, user.getString("token")).getString("invite_link");
        api("GET", "v2/invitation/apply?code=" + Uri.parse(link).getQueryParameter("code"), null,
                newUser().getString("token"));
        keep(UserInfo.parse(user.toString()));
    }

    /** The phone is a clean one: DeviceRisk finds su on the test host and Robolectric's data dir odd. */
    public static void cleanDevice() throws Exception {
        riskFlags(0);
    }

    /** DeviceRisk's flags for this device (1 rooted, 2 virtual app, 4 emulator). */
    public static void riskFlags(int value) throws Exception {
        // cachedFlags is a private static field, written through reflection with a null target, so
        // that later reads of the cache see the given bits, combined by OR: 5 means rooted and
        // emulator, and 0 none of them.
        Field flags = DeviceRisk.class.getDeclaredField("cachedFlags");
        flags.setAccessible(true);
        flags.setInt(null, value);
    }

    private void open(boolean fromInvite) throws Exception {
        // Clears the flags before the page starts, so the page sees a device without risk flags.
        cleanDevice();
        // A plain activity is the caller; startWithInvite only records its Intent, and
        // assertNotNull checks that one was recorded.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageActivity.startWithInvite(home, TestBackend.url() + "invite", "Invite friends", fromInvite, null);
        Intent start = shadowOf(home).getNextStartedActivity();
        assertNotNull(start);
        // setup runs create through resume, which loads the URL into the WebView.
        page = Robolectric.buildActivity(H5PageActivity.class, start).setup().get();
        webView = webView(page);
        bridge = (ClientBridge) shadowOf(webView).getJavascriptInterface("clientBridge");
    }

    /** The page's WebView, which H5PageActivity adds to its container. */
    public static WebView webView(H5PageActivity page) {
        // Takes the container's first child as the WebView; the cast fails if that child is
        // anything else.
        return (WebView) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
    }

    /** The bridge runs the page's call on the main thread. */
    private static void idle() {
        // Runs every task already queued on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page answers by evaluating javascript:callback(json); this checks that form and parses
     * what lies between the parentheses. For javascript:app.opened({"errCode":0}); the prefix
     * javascript:app.opened( is cut, then the two characters of the closing );, leaving
     * {"errCode":0}. On failure the message shows the whole script.
     */
    private JSONObject answer(String callback) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:" + callback + "(";
        assertTrue(js, js != null && js.startsWith(prefix) && js.endsWith(");"));
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    @Test
    public void invitePageLoadsWithItsBridgeAndShowsTheBalance() throws Exception {
        signInInvitedOnce();
        open(true);
        TextView cash = page.findViewById(R.id.tv_cash);
        // The balance loads asynchronously; await polls until the text view is filled.
        await(() -> cash.length() > 0);

        assertEquals(TestBackend.url() + "invite", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Invite friends", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // 10 is the cash from the single accepted invitation in signInInvitedOnce.
        assertEquals("10", cash.getText().toString());
    }

    @Test
    public void toastCopyAndCloseBridges() throws Exception {
        open(false);
        // Each bridge call takes its arguments as one JSON string.
        bridge.toast("{\"content\":\"Reward sent\"}");
        idle();
        assertEquals("Reward sent", ShadowToast.getTextOfLatestToast());

        // The content goes to the clipboard and the tips text is shown as a toast.
        bridge.copyToClipboard("{\"content\":\"INVITE42\",\"tips\":\"Code copied\"}");
        idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());

        // close finishes the activity.
        bridge.close();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void openBrowserBridgeHandsTheUrlToTheBrowser() throws Exception {
        open(false);
        // The second argument names the callback, and errCode 0 in the answer reports success.
        bridge.openBrowser("{\"url\":\"https://help.example/faq\"}", "app.opened");
        idle();

        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/faq", browser.getDataString());
        assertEquals(0, answer("app.opened").getInt("errCode"));
    }

    @Test
    public void requestBridgeSendsTheSignedCallAndAnswersWithTheBackendsData() throws Exception {
        signInInvitedOnce();
        open(false);
        // A relative backend path and its method; the reply comes from the network, so the test
        // awaits the evaluated callback.
        bridge.request("{\"url\":\"v2/cash/cash\",\"method\":\"GET\"}", "app.onCash");
        idle();
        await(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);

        JSONObject answer = answer("app.onCash");
        assertEquals(0, answer.getInt("errCode"));
        // The result wraps the HTTP status and the backend's JSON body under data; the cash of 10
        // comes from the invitation.
        assertEquals(200, answer.getJSONObject("result").getInt("statusCode"));
        assertEquals(10, answer.getJSONObject("result").getJSONObject("data").getInt("cash"));
    }

    @Test
    public void loginBridgeSignsInWithFacebookAndAnswersWithTheUser() throws Exception {
        open(false);
        // The title from the JSON is shown on the login sheet, which has the tag login.
        bridge.login("{\"title\":\"Sign in to earn\"}", "app.onLogin");
        idle();
        View dialog = page.getSupportFragmentManager().findFragmentByTag("login").getView();
        assertEquals("Sign in to earn", ((TextView) dialog.findViewById(ViewIds.login_to_title)).getText().toString());
        // The Facebook button starts LoginPendingActivity, which in turn starts the SDK's screen
        // for a result.
        dialog.findViewById(ViewIds.login_fb).performClick();

        LoginPendingActivity pending = Robolectric.buildActivity(LoginPendingActivity.class,
                shadowOf(page).getNextStartedActivity()).create().get();
        ShadowActivity.IntentForResult fbScreen = shadowOf(pending).getNextStartedActivityForResult();
        // LoginClient is package-private: the SDK's own factory makes the result its screen would return
        Parcelable request = fbScreen.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // nanoTime makes the token unique on every run, and an expiry at Long.MAX_VALUE keeps it
        // from reading as expired.
        AccessToken token = new AccessToken("fb-h5-" + System.nanoTime(), "0", "fb-7", Collections.singleton("public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(Long.MAX_VALUE), new Date(), new Date());
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Delivers RESULT_OK with the built result under the SDK's result key, as the SDK's screen
        // would; the app then signs in with the token and answers the page.
        shadowOf(pending).receiveResult(fbScreen.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        await(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);

        JSONObject answer = answer("app.onLogin");
        assertEquals(0, answer.getInt("errCode"));
        // The answered id is the signed-in user's.
        assertEquals(UserManager.getUserInfo().getId(), answer.getJSONObject("result").getString("id"));
        assertTrue(UserManager.isLogin());
    }

    @Test
    public void watchedRewardFollowsTheWatchedCountAndWatchToEarnStartsOver() throws Exception {
        open(false);
        // The key under which ViewCountManager stores the watch count.
        String key = ViewCountManager.INSTANCE.getWatchedCountKey();
        // With no count stored, the reward has not been reached.
        assertEquals("false", bridge.watchedReward());
        // Storing exactly the award number turns the answer to true.
        SharedPrefUtils.putInt(page, key, AppConfig.getWatchVideoAwardTimes());
        assertEquals("true", bridge.watchedReward());

        // watchToEarn starts HomeActivity on the home tab, finishes this page and stores a count
        // of 0; getInt's default of -1 tells that stored 0 apart from a missing key.
        bridge.watchToEarn();
        idle();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("key_tab"));
        assertTrue(page.isFinishing());
        assertEquals(0, SharedPrefUtils.getInt(page, key, -1));
    }

    @Test
    public void inviteShareWithoutItsArgumentsFailsAtOnce() throws Exception {
        signInInvitedOnce();
        open(false);
        // The JSON has only type and content; the bridge answers errCode 1 at once and starts no
        // share Intent.
        bridge.inviteShare("{\"type\":\"WhatsApp\",\"content\":\"Join me {0}\"}", "app.onShare");
        idle();

        assertEquals(1, answer("app.onShare").getInt("errCode"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** The phone's address book: Asha, who is on the app, and Bina, who is not. */
    public static class AddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Paths starting with /data/phones get one number, picked by the selection: one ending in
         * =1 gives the first number and any other gives the second. Every other query returns both
         * contacts with id, display name and phonebook label. Projection, arguments and sort are
         * ignored.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                phones.addRow(new Object[]{selection.endsWith("=1") ? "+91 11111-11111" : "+91 98000-00444"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "phonebook_label"});
            contacts.addRow(new Object[]{"1", "Asha", "A"});
            contacts.addRow(new Object[]{"2", "Bina", "B"});
            return contacts;
        }
        /**
         * Writes do nothing; only queries are served.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void inviteContactsMarksWhoIsHereAndTextsTheOthersTheLink() throws Exception {
        signInInvitedOnce();
        open(true);
        // Registered under the contacts authority after open and before the contacts page starts
        // reading it.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // where the bridge's "contacts" channel goes once the permission is granted
        InviteContactsActivity.Companion.start(page, "https://referral.app.example/i?inviteCode=AB12", null);
        // The contacts page is started directly with an invite link, where the bridge's contacts
        // channel leads.
        InviteContactsActivity contactsPage = Robolectric.buildActivity(InviteContactsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = contactsPage.findViewById(R.id.contact_recycler_view);
        // The first row's status 3 can come after the rows themselves, so both conditions are
        // awaited.
        await(() -> ((MultiTypeAdapter) list.getAdapter()).getItems().size() == 2
                && ((ContactBean) ((MultiTypeAdapter) list.getAdapter()).getItems().get(0)).getStatus() == 3);

        List<?> rows = ((MultiTypeAdapter) list.getAdapter()).getItems();
        ContactBean asha = (ContactBean) rows.get(0);
        ContactBean bina = (ContactBean) rows.get(1);
        // Phones are kept as digits only, so +91 11111-11111 becomes 911111111111. Asha, who is on
        // the app, has status 3, and Bina has status 1.
        assertEquals("911111111111 3", asha.getPhone() + " " + asha.getStatus());
        assertEquals("919800000444 1", bina.getPhone() + " " + bina.getStatus());
        // Inviting Bina starts an SMS Intent to her digits, with the link at the end of the body.
        contactsPage.onInviteClick(bina, 1);
        Intent sms = shadowOf(contactsPage).getNextStartedActivity();
        assertEquals("smsto:919800000444", sms.getDataString());
        assertEquals("Join me here: https://referral.app.example/i?inviteCode=AB12", sms.getStringExtra("sms_body"));
    }
}
