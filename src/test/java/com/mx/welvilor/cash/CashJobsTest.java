/*
 * Drives the cash center end to end on Robolectric against the shared TestBackend. The @Before
 * method makes a new backend user and gives it one invitation reward of 10 cash. It then stores
 * that user as the signed-in one, so the app and the api() calls act as the same account.
 * openCashCenter walks home, then the invite H5 page, then its wallet button, into
 * CashCenterActivity, and waits for the balance to show. Each test then compares the screen with
 * the backend's own answers for the same token. Clicks go through click(), which moves the shadow
 * clock around each click so the throttles accept it.
 */
package com.mx.welvilor.cash;

import static com.mx.welvilor.api.TestUsers.api;
import static com.mx.welvilor.api.TestUsers.await;
import static com.mx.welvilor.api.TestUsers.keep;
import static com.mx.welvilor.api.TestUsers.enterOnPhoneScreen;
import static com.mx.welvilor.api.TestUsers.newUser;
import static com.mx.welvilor.api.TestUsers.smsCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.cash.activity.CashCenterActivity;
import com.mx.welvilor.cash.bean.CashHistory;
import com.mx.welvilor.cash.bean.CashHistoryCardList;
import com.mx.welvilor.cash.bind.ClickThrottler;
import com.mx.welvilor.cash.dialog.CashOutDialog;
import com.mx.welvilor.cash.dialog.FreezeCountdownDialog;
import com.mx.welvilor.cash.dialog.FreezeDialog;
import com.mx.welvilor.h5.H5BridgeJobsTest;
import com.mx.welvilor.h5.H5PageActivity;
import com.mx.welvilor.utils.ApiUrls;
import com.next.innovation.takatak.lite.R;
import com.torvitec.login.model.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The cash center opened from the H5 page's wallet, for a signed-in user whose
 * balance is an invitation reward, against the stand-in backend (payout number, cash-out, history,
 * freeze).
 */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {

    private String token;

    /** Another new user takes this one's invitation: 10 cash for this one. */
    private void invitedOnce() throws Exception {
        // The account's invite_link carries the invitation code as its "code" query parameter; a
        // second brand-new user applies it with its own token, crediting this user 10 cash per
        // call.
        String link = api("GET", "v2/cash/account", null, token).getString("invite_link");
        api("GET", "v2/invitation/apply?code=" + Uri.parse(link).getQueryParameter("code"), null,
                newUser().getString("token"));
    }

    /**
     * Binds a payout number without the UI: v1/sms is asked for a code, then the number is posted
     * with smsCode(phone), the code the backend derives from the number's hash.
     */
    private void bindPayout(String phone) throws Exception {
        api("POST", "v1/sms", "{\"phone\":\"" + phone + "\"}", token);
        api("POST", "v2/cash/paytm", "{\"phone\":\"" + phone + "\",\"code\":\"" + smsCode(phone) + "\"}", token);
    }

    @Before
    public void signInWithCash() throws Exception {
        // ClickThrottler keeps the last click time across tests while the clock starts again
        ClickThrottler.isFastClick();
        H5BridgeJobsTest.cleanDevice();
        JSONObject user = newUser();
        token = user.getString("token");
        invitedOnce();
        // The login answer itself is stored as the UserInfo, so the app signs in with the token
        // the api() calls use.
        keep(UserInfo.parse(user.toString()));
    }

    /**
     * One second is well past the 500 ms throttle window, and idling the main looper for the same
     * span runs whatever the previous step posted.
     */
    private static void settle() {
        // the click throttles drop clicks closer than 500 ms to the previous one
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Settling before the click clears the throttle; settling after runs what the click posted,
     * such as a dialog or an activity start.
     */
    private static void click(View view) {
        settle();
        view.performClick();
        settle();
    }

    /** The invite page, opened as home's invite entry opens it: its wallet opens the cash center, which loads the account. */
    private CashCenterActivity openCashCenter() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // await polls up to 400 rounds of 25 ms, about ten seconds, for the invite URL.
        await(() -> AppConfig.getInviteUrl() != null);
        H5PageActivity.startWithInvite(home, AppConfig.getInviteUrl(), null, true, null);
        Intent pageStart = shadowOf(home).getNextStartedActivity();
        assertNotNull(pageStart);
        H5PageActivity page = Robolectric.buildActivity(H5PageActivity.class, pageStart).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_cash).getVisibility());
        // The wallet button must be visible for this user, and its click must start the cash
        // center.
        click(page.findViewById(R.id.tv_cash));
        Intent centerStart = shadowOf(page).getNextStartedActivity();
        assertNotNull(centerStart);
        CashCenterActivity center = Robolectric.buildActivity(CashCenterActivity.class, centerStart).setup().get();
        TextView coins = center.findViewById(R.id.cash_center_coin_all);
        // The balance view stays empty until the account answer arrives, so a non-empty text marks
        // the center as loaded.
        await(() -> coins.length() > 0);
        settle();
        return center;
    }

    /**
     * Looks up a ViewPager page by FragmentPagerAdapter's tag, "android:switcher:<container
     * id>:<position>"; position 0 is the account page and 1 the history page, and the cast takes
     * its type from the caller.
     */
    private static <T extends Fragment> T page(CashCenterActivity center, int position) {
        @SuppressWarnings("unchecked")
        T fragment = (T) center.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.cash_center_container + ":" + position);
        return fragment;
    }

    private static String accountText(CashCenterActivity center) {
        return ((TextView) page(center, 0).getView().findViewById(R.id.tv_cash_account)).getText().toString();
    }

    @Test
    public void cashCenterShowsTheBalanceAndNoPayoutNumber() throws Exception {
        CashCenterActivity center = openCashCenter();

        // One invitation gives a balance of 10, and with no payout number bound the cash-out
        // button stays disabled.
        assertEquals("10", ((TextView) center.findViewById(R.id.cash_center_coin_all)).getText().toString());
        assertEquals(center.getString(R.string.cash_center_no_account), accountText(center));
        assertFalse(center.findViewById(R.id.btn_cash_out).isEnabled());
    }

    @Test
    public void payoutNumberBoundWithItsSmsCode() throws Exception {
        CashCenterActivity center = openCashCenter();
        click(page(center, 0).getView().findViewById(R.id.iv_cash_edit_account));
        // The number is typed without a country code while the code is computed for
        // "+919800000777": the app adds +91, shows "+91 9800000777" and the backend keeps
        // "91_9800000777".
        enterOnPhoneScreen(center, "9800000777", smsCode("+919800000777"));
        await(() -> accountText(center).startsWith("+91"));

        assertEquals("+91 9800000777", accountText(center));
        assertEquals("91_9800000777", api("GET", "v2/cash/account", null, token).getString("paytm"));
        assertTrue(center.findViewById(R.id.btn_cash_out).isEnabled());
    }

    @Test
    public void cashOutVerifiesThePayoutNumberAndPays() throws Exception {
        // Binding through the API first makes the center load with a number, so the cash-out
        // button is enabled.
        bindPayout("+919800000888");
        CashCenterActivity center = openCashCenter();
        click(center.findViewById(R.id.btn_cash_out));
        // get() throws if the click showed no CashOutDialog.
        CashOutDialog dialog = (CashOutDialog) center.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CashOutDialog).findFirst().get();
        RecyclerView amounts = dialog.getView().findViewById(R.id.cash_out_amount_list);
        // Robolectric runs no layout pass, so the amount list must be measured and laid out by
        // hand before a holder for position 0 exists.
        amounts.measure(0, 0);
        amounts.layout(0, 0, 1000, 200);
        click(amounts.findViewHolderForAdapterPosition(0).itemView);
        click(dialog.getView().findViewById(R.id.cash_out_button));
        // Cash-out asks for the SMS code again; null skips typing the number, so only the bound
        // number's code is entered.
        enterOnPhoneScreen(center, null, smsCode("+919800000888"));
        TextView coins = center.findViewById(R.id.cash_center_coin_all);
        // 10 minus the 10 cashed out leaves 0, which the backend confirms and after which the
        // dialog is gone.
        await(() -> "0".contentEquals(coins.getText()));

        assertEquals("0", coins.getText().toString());
        assertEquals(0, api("GET", "v2/cash/cash", null, token).getInt("cash"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void historyListsTheRewardAndTheCashOut() throws Exception {
        bindPayout("+919800000999");
        // The cash-out goes through the API before the center opens, so history already holds two
        // entries.
        api("POST", "v2/cash/cashout", "{\"cash\":10,\"account\":\"91_9800000999\"}", token);
        CashCenterActivity center = openCashCenter();
        RecyclerView list = page(center, 1).getView().findViewById(R.id.cash_history_recycler_view);
        await(() -> list.getAdapter().getItemCount() > 0);

        List<String> titles = new ArrayList<>();
        // Each CashHistoryCardList expands into its entries, other items contribute none, and
        // successful cash-outs get " paid".
        for (Object card : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            // the list's own rows (the load-more footer) come after the cards
            for (CashHistory entry : card instanceof CashHistoryCardList ? ((CashHistoryCardList) card).getCards()
                    : new ArrayList<CashHistory>()) {
                titles.add(entry.title + " " + entry.cashChange + (entry.isCashOut() && entry.isSuccessStatus() ? " paid" : ""));
            }
        }
        // The later cash-out is listed before the earlier reward.
        assertEquals("[Cash out to 91_9800000999 -10 paid, Invitation reward 10]", titles.toString());
    }

    @Test
    public void changingThePayoutNumberWarnsThenFreezesCashOut() throws Exception {
        bindPayout("+919800000111");
        CashCenterActivity center = openCashCenter();
        click(page(center, 0).getView().findViewById(R.id.iv_cash_edit_account));
        // With a number already bound, the edit icon first shows a FreezeDialog warning in page
        // 0's child fragments; proceeding leads to the phone screen.
        FreezeDialog warning = (FreezeDialog) page(center, 0).getChildFragmentManager().getFragments().get(0);
        assertTrue(((TextView) warning.getView().findViewById(R.id.cash_change_content)).getText().toString().endsWith("2 days "));
        click(warning.getView().findViewById(R.id.cash_change_proceed));
        enterOnPhoneScreen(center, "9800000222", smsCode("+919800000222"));
        await(() -> accountText(center).endsWith("9800000222"));
        // After the new number shows, settling lets the freeze countdown dialog appear; cash-out
        // is then refused both on screen and by the backend.
        settle();

        assertTrue(center.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FreezeCountdownDialog));
        assertFalse(center.findViewById(R.id.btn_cash_out).isEnabled());
        assertEquals("Account frozen", api("POST", "v2/cash/cashout", "{\"cash\":10,\"account\":\"91_9800000222\"}", token)
                .getString("error_msg"));
    }

    @Test
    public void noCashOutOnceTodaysLimitIsUsed() throws Exception {
        // Two more invitations make 30 cash; two cash-outs of 10 leave 10, yet the button stays
        // disabled and a third cash-out is refused for today.
        invitedOnce();
        invitedOnce();
        bindPayout("+919800000333");
        for (int i = 0; i < 2; i++) {
            api("POST", "v2/cash/cashout", "{\"cash\":10,\"account\":\"91_9800000333\"}", token);
        }
        CashCenterActivity center = openCashCenter();

        assertEquals("10", ((TextView) center.findViewById(R.id.cash_center_coin_all)).getText().toString());
        assertFalse(center.findViewById(R.id.btn_cash_out).isEnabled());
        assertEquals("No cash-outs left today", api("POST", "v2/cash/cashout",
                "{\"cash\":10,\"account\":\"91_9800000333\"}", token).getString("error_msg"));
    }

    @Test
    public void riskyDeviceGetsNoInvitePageAndNoCashCenter() throws Exception {
        // With riskFlags(1) set, the invite start launches nothing, and on an ordinary H5 page the
        // wallet click opens no cash center.
        H5BridgeJobsTest.riskFlags(1);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageActivity.startWithInvite(home, TestBackend.url() + "invite", null, true, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        H5PageActivity.start(home, TestBackend.url() + "help", null, null);
        H5PageActivity page = Robolectric.buildActivity(H5PageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        click(page.findViewById(R.id.tv_cash));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
