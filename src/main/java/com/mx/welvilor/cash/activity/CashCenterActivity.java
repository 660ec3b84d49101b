/*
 * Shows a cash wallet screen: a collapsing header with the coin total, a two-page pager for cash
 * requests and history, and a bottom cash-out button with a limit text or freeze countdown.
 * onCreate builds the views, pager and header fade, then either fetches the account or shows the
 * offline view. The network watcher, retry taps and the end of a freeze countdown can fetch again
 * through loadCashAccount. Each successful fetch replaces cashAccount, which the button state and
 * cash-out dialog read and which bind results update. The header stays fixed until the first
 * account is shown, and the bottom bar is visible only while page 0 is current.
 */
package com.mx.welvilor.cash.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.mx.welvilor.BaseApp;
import com.mx.welvilor.GlideApp;
import com.mx.welvilor.activity.BaseActivity;
import com.mx.welvilor.api.WelvilorApi;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.cash.bean.CashAccount;
import com.mx.welvilor.cash.bean.CashAccountBind;
import com.mx.welvilor.cash.bind.ClickThrottler;
import com.mx.welvilor.cash.bind.FormatUtils;
import com.mx.welvilor.cash.callback.CashAccountBindCallback;
import com.mx.welvilor.cash.dialog.CashOutDialog;
import com.mx.welvilor.cash.dialog.FreezeCountdownDialog;
import com.mx.welvilor.cash.fragment.CashHistoryFragment;
import com.mx.welvilor.cash.fragment.CashRequestFragment;
import com.mx.welvilor.cash.view.CountdownTimerView;
import com.mx.welvilor.cash.view.SwitchTextView;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.h5.H5PageActivity;
import com.mx.welvilor.network.NetworkSettings;
import com.mx.welvilor.network.NetworkStateWatcher;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.DeviceRisk;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.utils.ToastUtils;
import com.mx.welvilor.utils.UserUtils;
import com.mx.welvilor.utils.ViewUtils;
import com.mx.welvilor.view.LoadingDialog;
import com.next.innovation.takatak.lite.R;

import java.util.Locale;

/**
 * Acts as listener for its own tab switcher, view clicks, account-bind results and cash-out dialog
 * outcomes, so all of those callbacks land here.
 */
public class CashCenterActivity extends BaseActivity implements SwitchTextView.SwitchListener, View.OnClickListener,
        CashAccountBindCallback, CashOutDialog.CashOutListener {

    private ViewPager viewPager;
    private CashPagerAdapter pagerAdapter;
    private View troubleLayout;
    private View offlineLayout;
    private View errorLayout;
    private AppBarLayout appBarLayout;
    private View cashInfoLayout;
    private TextView titleCashView;
    private View bottomLayout;
    private TextView cashOutButton;
    private CountdownTimerView countdownView;
    private ImageView inviteBanner;
    /**
     * Null until the first successful fetch; isCashOutAvailable and the cash-out click check it
     * before use.
     */
    private CashAccount cashAccount;
    /**
     * Despite its name this is the network state watcher: created in onCreate, registered in
     * onResume, released in onDestroy.
     */
    private NetworkStateWatcher permissionHelper;
    private LoadingDialog loadingDialog;
    /**
     * Set from the result of the deferred tab selection in setupViewPager.
     */
    private boolean pageLoaded;

    /**
     * Page index, 0 for the request page and 1 for history. Both page selection and
     * updateCashOutButton use it to decide whether the bottom bar shows.
     */
    private int currentPage = 0;
    private TextView coinTotalView;
    private SwitchTextView switchTextView;
    protected Toolbar toolbar;

    /**
     * Only cleared in onDestroy, which drops any callbacks still queued on it.
     */
    private Handler handler = new Handler();

    /**
     * Fades the cash info layout and the title cash text by the app bar offset.
     */
    private void setupAppBarAnimation() {
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                    // scrolled at least 1 / 5 of the range
                    if (Math.abs(verticalOffset) >= layout.getTotalScrollRange() / 5.0f) {
                        float total = layout.getTotalScrollRange();
                        // Maps the offset from range/5 to range onto 0..1. With a range of 500 and
                        // an offset of -300: (1500 - 500) / 2000 = 0.5, so both views are at half
                        // alpha; at -500 temp is 1.
                        float temp = (Math.abs(verticalOffset * 5) - total) / (total * 4);

                        cashInfoLayout.setAlpha(1 - temp);
                        titleCashView.setAlpha(temp);
                    } else {
                        // Near the top the expanded info is fully shown and the collapsed title
                        // text is hidden.
                        cashInfoLayout.setAlpha(1);
                        titleCashView.setAlpha(0);
                    }
                }
            });
        }
    }

    /**
     * Checks cash out is available.
     */
    private boolean isCashOutAvailable() {
        // Needs a loaded account for which checkPaytmEmpty is false and checkUserPayStatus is
        // true; a null account yields false.
        return cashAccount != null
                && !cashAccount.checkPaytmEmpty()
                && cashAccount.checkUserPayStatus();
    }

    /**
     * Hides the error, offline and bottom views.
     */
    private void hideActionViews() {
        ViewUtils.setViewVisibility(errorLayout, View.GONE);
        ViewUtils.setViewVisibility(offlineLayout, View.GONE);
        // The bottom bar is hidden along with the other views, so the cash-out button does not
        // show over a trouble view.
        ViewUtils.setViewVisibility(bottomLayout, View.GONE);
    }

    /**
     * Always two pages: position 0 is the request fragment and every other position is history.
     */
    private class CashPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;

        public CashPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Builds the tag FragmentPagerAdapter gives the fragments it attaches, so the lookup below
         * can find them.
         */
        private String makeFragmentTag(int viewId, long i) {
            return "android:switcher:" + viewId + ":" + i;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CashRequestFragment.newInstance();
            }

            return CashHistoryFragment.newInstance();
        }

        /**
         * Returns the fragment already attached for a position, or null if the pager has not
         * created it yet. Callers check with instanceof, which also rejects null.
         */
        public Fragment getFragmentAt(int position) {
            long item = getItemId(position);
            String tag = makeFragmentTag(viewPager.getId(), item);
            return fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void setupViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the switcher and currentPage in step when the user swipes instead of
                // tapping a tab.
                switchTextView.selectTab(i);
                currentPage = i;

                bottomLayout.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pagerAdapter = new CashPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages this keeps both fragments alive, so getFragmentAt can reach either
        // one once both are built.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentPage);

        // Runs after the switcher is laid out. If page 1 is current, it selects that tab and
        // remembers whether it succeeded, so the selection happens only once.
        switchTextView.post(() -> {
            if (!pageLoaded && currentPage == 1) {
                pageLoaded = switchTextView.selectTab(currentPage);
            }
        });
    }

    /**
     * Loads cash account info.
     */
    private void loadCashAccount() {
        // Skips re-showing while a previous request's dialog is still up, such as on a retry or
        // network callback.
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(getResources().getString(R.string.loading));
        }

        ViewUtils.setViewVisibility(troubleLayout, View.GONE);

        WelvilorApi.getCashAccount(new BaseResultHandler<CashAccount>() {
            @Override
            public void onSuccess(CashAccount result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Success fills the screen; any error shows the error view (type 2), whose tap
                // retries.
                showCashAccount(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                showViewState(2);
            }
        });
    }

    /**
     * Shows limit left tips.
     */
    private void showRemainingLimit() {
        countdownView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_91));
        // Shows the label followed by the daily count, for example "label 3" when
        // remainCashOutTimesDaily is 3.
        countdownView.setText(String.format(Locale.getDefault(), "%s %d",
                getResources().getString(R.string.cash_out_limit_left_today), cashAccount.remainCashOutTimesDaily));

    }

    /**
     * update the status of cash out button.
     */
    private void updateCashOutButton() {
        if (isCashOutAvailable()) {
            setCashOutButtonEnabled(true);
        } else {
            setCashOutButtonEnabled(false);
        }

        // Re-applies the page rule because hideActionViews may have hidden the bar during an
        // earlier error.
        bottomLayout.setVisibility(currentPage == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows freeze countdown.
     */
    private void showFreezeCountdown() {
        countdownView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_f9293f));
        // Counts down to remainFreezeTime with the freeze message in red, instead of the gray
        // limit text.
        countdownView.setEndTime(cashAccount.remainFreezeTime);
        countdownView.setContentText(getResources().getString(R.string.cash_out_error_freeze)
                + "\n" + getResources().getString(R.string.cash_center_freeze_time_content) + " ");
        countdownView.start();

        // When the freeze ends, the timer stops and the account is fetched again, so the button
        // and text reflect the unfrozen state.
        countdownView.setCountdownTimerListener(() -> {
            countdownView.stop();
            loadCashAccount();
        });
    }

    /**
     * Sets total coin text.
     */
    private void setCoinText(String text) {
        // The same text goes to the expanded header and the collapsed title, which the app bar
        // cross-fades.
        coinTotalView.setText(text);
        titleCashView.setText(text);
    }

    /**
     * Shows view state: 1 offline, 2 error.
     */
    private void showViewState(int type) {
        // Network callbacks can arrive after the activity has gone, so nothing is touched then.
        if (!ScreenUtils2.isActivityAlive(this)) {
            return;
        }
        ViewUtils.setViewVisibility(troubleLayout, View.VISIBLE);
        hideActionViews();

        // Any type other than 1 or 2 shows the trouble layout with both inner views hidden.
        switch (type) {
            case 1:
                ViewUtils.setViewVisibility(offlineLayout, View.VISIBLE);
                break;

            case 2:
                ViewUtils.setViewVisibility(errorLayout, View.VISIBLE);
                break;
        }
    }

    protected void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        setupActionBar();
        if (this.toolbar != null) {
            this.toolbar.setContentInsetStartWithNavigation(0);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar's up arrow closes the screen; the listener is set only when an action
            // bar exists.
            toolbar.setNavigationOnClickListener(v -> finish());
        }
    }

    public void initViews() {
        viewPager = findViewById(R.id.cash_center_container);
        troubleLayout = findViewById(R.id.cash_center_trouble_layout);
        offlineLayout = findViewById(R.id.cash_center_offline);
        errorLayout = findViewById(R.id.cash_center_error);
        // The error view's subtitle is replaced with the cash center error text.
        TextView failText = errorLayout.findViewById(R.id.subtitle);
        failText.setText(getResources().getString(R.string.cash_center_error_content));
        appBarLayout = findViewById(R.id.app_bar_layout);
        inviteBanner = appBarLayout.findViewById(R.id.cash_invite_banner);
        cashInfoLayout = appBarLayout.findViewById(R.id.cash_info_layout);
        coinTotalView = appBarLayout.findViewById(R.id.cash_center_coin_all);
        switchTextView = findViewById(R.id.cash_center_switchTextView);
        ImageView titleBackView = findViewById(R.id.cash_center_title_back);
        titleCashView = findViewById(R.id.cash_center_title_cash);
        bottomLayout = findViewById(R.id.cash_center_bottom_layout);
        cashOutButton = findViewById(R.id.btn_cash_out);
        countdownView = findViewById(R.id.cash_out_limit_today);

        switchTextView.setSwitchViewListener(this);
        titleBackView.setOnClickListener(this);
        cashOutButton.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        // disable scroll
        setAppBarScrollEnabled(false);
    }

    /**
     * Moves both the pager and the switcher, since setCurrentItem fires no page-selected callback
     * when the page does not change.
     */
    public void selectPage(int model) {
        currentPage = model;
        viewPager.setCurrentItem(currentPage);
        switchTextView.selectTab(currentPage);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one tap cannot open two dialogs or start two loads.
        if (ClickThrottler.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_cash_out:
                if (!isCashOutAvailable()) {
                    return;
                }

                WelvilorAnalyticsLogger.INSTANCE.logCashOutClicked();
                // Clears any amount chosen in a previous dialog before the same account object is
                // handed to a new one.
                cashAccount.resetCashAmountSelect();

                CashOutDialog dialog = CashOutDialog.newInstance(cashAccount);
                if (!dialog.isAdded()) {
                    dialog.showDialog(getSupportFragmentManager());
                }

                break;
            case R.id.cash_center_title_back:
                finish();
                break;
            case R.id.cash_center_offline:
            case R.id.cash_center_error:
                // open network settings when offline, otherwise retry loading
                if (!NetworkStateWatcher.isNetworkAvailable(this)) {
                    NetworkSettings.open(this, 201);
                } else {
                    loadCashAccount();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_center);
        setupToolbar();
        loadingDialog = new LoadingDialog(this);
        // permissionCallback is a field initializer, so it is already assigned when this runs even
        // though it is declared further down.
        permissionHelper = new NetworkStateWatcher(this, permissionCallback);
        initViews();
        setupViewPager();
        setupAppBarAnimation();

        // The first fetch happens only when online; otherwise the offline view invites a tap to
        // open network settings.
        if (NetworkStateWatcher.isNetworkAvailable(this)) {
            loadCashAccount();
        } else {
            showViewState(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (permissionHelper != null) {
            permissionHelper.release();
        }

        if (countdownView != null) {
            countdownView.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With the single-top flags used by start, an existing instance is reused rather than
        // recreated; this reapplies the current page to pager and switcher.
        if (intent != null) {
            selectPage(currentPage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionHelper != null) {
            permissionHelper.register();
        }
    }


    @Override
    public void onTabSelected(int model) {
        // Selecting the pager page triggers onPageSelected, which updates currentPage and the
        // bottom bar.
        viewPager.setCurrentItem(model);
    }

    /**
     * Reloads the account and, if the history fragment already exists, tells it to reload its
     * list.
     */
    @Override
    public void onCashOutSucceeded() {
        // reload account info
        loadCashAccount();

        // refresh history list
        if (pagerAdapter.getFragmentAt(1) instanceof CashHistoryFragment) {
            ((CashHistoryFragment) pagerAdapter.getFragmentAt(1)).reload();
        }
    }

    @Override
    public void onCashOutFailed() {

    }

    /**
     * Opens the wallet only when DeviceRisk reports zero flags (otherwise it returns silently) and
     * the user is not blocked (a toast is shown). The wallet-click event is logged only on the
     * launch path.
     */
    public static void start(Context context, String referrer, FromStack fromStack) {
        int riskFlags = DeviceRisk.getRiskFlags(BaseApp.getAppContext());
        if (riskFlags != 0) {
            return;
        }

        if (UserUtils.isUserBlocked()) {
            ToastUtils.showToast(R.string.user_blocked_tips);
            return;
        }

        Intent intent = new Intent(context, CashCenterActivity.class);
        // Together with SINGLE_TOP, an instance already on the back stack is brought forward, with
        // activities above it cleared, and gets onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        FromStack.putToIntent(intent, fromStack);
        WelvilorAnalyticsLogger.INSTANCE.logWalletClicked(referrer, fromStack);

        context.startActivity(intent);
    }

    @Override
    public void onBindResult(CashAccountBind bind) {
        // Bind results can arrive after the screen is closing; those and null results are ignored.
        if (isDestroyed() || isFinishing() || bind == null) {
            return;
        }

        // Only the freeze fields are copied into the held account; the button is then recomputed
        // from it.
        cashAccount.freezeTime = bind.freezeTime;
        cashAccount.remainFreezeTime = bind.remainFreezeTime;
        updateCashOutButton();

        // show freeze countdown
        if (bind.isRemainFreezeAccount()) {
            showFreezeCountdown();

            FreezeCountdownDialog freezeDialog = FreezeCountdownDialog.newInstance(bind.getFreezeTime());
            if (!freezeDialog.isAdded()) {
                freezeDialog.showDialog(getSupportFragmentManager());
            }

        } else {
            showRemainingLimit();
        }
    }

    /**
     * Observer of network state change
     */
    private NetworkStateWatcher.Callback permissionCallback = (network, state) -> {
        // Each network change either refetches or shows the offline view, whichever the current
        // availability calls for.
        if (NetworkStateWatcher.isNetworkAvailable(CashCenterActivity.this)) {
            loadCashAccount();
        } else {
            showViewState(1);
        }
    };

    /**
     * Shows cash account info.
     */
    private void showCashAccount(CashAccount account) {
        // The fetch callback can come after the activity is finished; the account is not stored
        // then.
        if (!ScreenUtils2.isActivityAlive(this)) {
            return;
        }

        ViewUtils.setViewVisibility(troubleLayout, View.GONE);
        cashAccount = account;
        setCoinText(FormatUtils.formatCount(account.cash));
        updateCashOutButton();

        // The banner is only ever made visible here and never hidden, so it stays shown after a
        // later account that does not need it.
        if (account.needShowInviteBanner()) {
            GlideApp.with(this)
                    .load(account.imageUrl)
                    .into(inviteBanner);

            ViewUtils.setViewVisibility(inviteBanner, View.VISIBLE);
            inviteBanner.setOnClickListener(v -> H5PageActivity.startWithInvite(this, account.inviteLink,
                    "", true, getFromStack()));
        }

        // update request tab.
        if (pagerAdapter.getFragmentAt(0) instanceof CashRequestFragment) {
            ((CashRequestFragment) pagerAdapter.getFragmentAt(0)).updateAccount(account);
        }

        if (account.isRemainFreezeAccount()) {
            showFreezeCountdown();
        } else {
            showRemainingLimit();
        }

        // Re-enables header scrolling that initViews turned off, now that there is content to
        // collapse.
        setAppBarScrollEnabled(true);
    }

    /**
     * -1 means the child's layout flags have not been captured yet.
     */
    int originalScrollFlags = -1; //初始的layout scroll flags
    /**
     * Makes appbar scrollable.
     */
    private void setAppBarScrollEnabled(boolean scrollable) {
        // Only the app bar's first child carries the scroll flags that are toggled.
        final View appBarChild = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams childLp = (AppBarLayout.LayoutParams) appBarChild.getLayoutParams();
        // Captured on the first call, which initViews makes before zeroing the flags, so the
        // layout's own flags are what enabling restores.
        if (originalScrollFlags == -1) {
            originalScrollFlags = childLp.getScrollFlags();
        }
        if (scrollable) {
            childLp.setScrollFlags(originalScrollFlags);
        } else {
            // Zero flags stop the child from scrolling, which keeps the header expanded.
            childLp.setScrollFlags(0);
        }
        appBarChild.setLayoutParams(childLp);
    }

    /**
     * Sets cash out button enable or disable.
     */
    private void setCashOutButtonEnabled(boolean enable) {
        // Returns early if the button has not been looked up yet.
        if (cashOutButton == null) {
            return;
        }

        // Changes background, text color and enabled state together, so a disabled button looks
        // gray and ignores taps.
        if (enable) {
            cashOutButton.setBackgroundResource(R.drawable.cash_btn_status_enable_bg);
            cashOutButton.setTextColor(getResources().getColor(R.color.white));
            cashOutButton.setEnabled(true);
        } else {
            cashOutButton.setBackgroundResource(R.drawable.cash_btn_status_normal_bg);
            cashOutButton.setTextColor(getResources().getColor(R.color.gray_cd));
            cashOutButton.setEnabled(false);
        }
    }

}
