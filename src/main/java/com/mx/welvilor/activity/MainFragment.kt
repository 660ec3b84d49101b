/*
 * Hosts a bottom-tab shell that swaps four child fragments (home, discover, notifications, me) in
 * one container, finding each by its tag and hiding the rest. Nav clicks, landing-page arguments,
 * new intents and login success all end in switchTab. That method updates the selectors, the
 * layout, the fragment lifecycles and the home click listener together. Notifications and me are
 * gated behind login, and home re-tapped while visible spins a refresh icon instead of switching.
 * News results drive a one-time following badge and an unread count, and ad callbacks show or hide
 * the bottom bar. EventBus registration lasts from onViewCreated to onDestroyView.
 */
package com.mx.welvilor.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle

import com.mx.welvilor.BaseApp
import com.mx.welvilor.LoginHelper
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.dialog.ContactPermissionDialogFragment
import com.mx.welvilor.dialog.ContactPopsDialogFragment
import com.mx.welvilor.tracking.WebLinksRouterActivity
import com.mx.welvilor.event.IntValueEvent
import com.mx.welvilor.fragment.FromStackFragment
import com.mx.welvilor.fragment.HomeFragment
import com.mx.welvilor.fragment.MeFragment
import com.mx.welvilor.fragment.NotificationsFragment
import com.mx.welvilor.fragment.DiscoverFragment
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.ad.AdEventListener
import com.mx.welvilor.listener.LoginCallbackAdapter
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.News
import com.mx.welvilor.notification.NotificationTask
import com.mx.welvilor.utils.CollectionUtils
import com.mx.welvilor.utils.ContactUtils
import com.mx.welvilor.utils.DialogHelper
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.view.SwipeableViewPager
import com.torvitec.login.open.UserManager
import com.torvitec.monetize.v2.placement.AdContainer
import com.torvitec.login.model.UserInfo
import com.torvitec.monetize.v2.placement.FriendlyObstruction

import kotlinx.android.synthetic.main.fragment_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.next.innovation.takatak.lite.R

/**
 * Serves as the ad container: getAds hands out the friendly-obstruction list, and onAdReady and
 * onAdDismissed show or hide the bottom bar and fix the container margin to match.
 */
class MainFragment : FromStackFragment(), View.OnClickListener, AdEventListener,
    AdContainer {

    /**
     * Holds the dialog that launchLandingPage gets from DialogHelper.showContactPops;
     * onDestroyView dismisses it and sets this to null.
     */
    private var contactPopsDialog: ContactPermissionDialogFragment? = null

    /**
     * Null until the first refresh spin; while it is running, showRefreshingAnimation refuses to
     * start another spin.
     */
    private var refreshAnimator: ObjectAnimator? = null

    /**
     * Set by switchTab whenever a HomeFragment is created or reused, and null until home has been
     * shown once.
     */
    private var homeFragment: HomeFragment? = null

    /**
     * Built on first access from the synthetic views, so that access must come after the view
     * exists. The bottom bar counts as an obstruction only on low-resolution devices, where
     * applyTabLayout draws it over the home content. Lazy keeps this one instance, so the clear()
     * in onDestroy leaves it empty for good.
     */
    private val friendlyObstructionsLazy = lazy {
        val list = ArrayList<FriendlyObstruction>()
        list.add(FriendlyObstruction(upload_success_rl, "OTHER", null))
        list.add(FriendlyObstruction(upload_failed_rl, "OTHER", null))
        if (ScreenUtils2.isLowResolutionDevice()) {
            list.add(FriendlyObstruction(bottom_bar_layout, "OTHER", "bottombar"))
        }
        list
    }

    /**
     * The order matters: listeners are wired first, then the landing tab is opened (which can set
     * homeFragment), and only then is news fetched, since its callback reads getHomeFragment().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initViewAndListener()
        launchLandingPage(arguments)
        WelvilorApi.getNews(followingNewsCallback)
    }

    /**
     * Cancelling a running animator fires onAnimationEnd, which posts showHomeIcon, so the icon
     * swap still happens. Listeners are removed only afterwards.
     */
    private fun stopRefreshAnim() {
        refreshAnimator?.cancel()
        refreshAnimator?.removeAllListeners()
    }

    /**
     * Shows the following badge at most once per stored state. For example, status 3 with a stored
     * state of 0 logs the event, stores 1 and shows the red dot. A later fetch with status 3 reads
     * 1 and does nothing. Nothing here resets the state to 0.
     */
    private val followingNewsCallback = object : BaseResultHandler<News>() {
        override fun onSuccess(newsObj: News?) {
            newsObj ?: return
            if (newsObj.status > 0) {
                val state = SharedPrefUtils.getInt(
                    BaseApp.getAppContext(),
                    "last_following_ntf_state", 0
                )
                if (state != 1) {
                    WelvilorAnalyticsLogger.logFollowUpdateBadge()
                    SharedPrefUtils.putInt(
                        BaseApp.getAppContext(),
                        "last_following_ntf_state", 1
                    )
                    getHomeFragment()?.showFollowingRedDot()
                }
            }
        }
    }

    /**
     * Home maps to null, so home selections and unknown names are never logged.
     */
    private fun trackTabSelection(tabName: String) {
        val eventTabName = when (tabName) {
            "home" -> null
            "discover" -> "Discover"
            "notifications" -> "Notification"
            "me" -> "Me"
            else -> null
        }
        if (!eventTabName.isNullOrEmpty()) {
            WelvilorAnalyticsLogger.logTabSelection(eventTabName)
        }
    }

    /**
     * Maps the tab to a key for the contact popup: home→"trending", notifications→"notification",
     * me→"me", and discover or anything else→"". The popup is shown before the tab switch. An
     * unknown tab name still shows the popup but switches nothing.
     */
    private fun launchLandingPage(arguments: Bundle?) {
        val tabName = getTabArg(arguments)
        if (TextUtils.isEmpty(tabName)) {
            return
        }
        val activity = activity
        val childFragmentManager = childFragmentManager
        val dpTab = when (tabName) {
            "home" -> "trending"
            "discover" -> ""
            "notifications" -> "notification"
            "me" -> "me"
            else -> ""
        }
        contactPopsDialog = DialogHelper.showContactPops(
            activity, this, childFragmentManager, dpTab
        )
        when (tabName) {
            "home" -> switchTab("home", fromStack)
            "discover" -> switchTab("discover", fromStack)
            "notifications" -> clickNotifications(fromStack)
            "me" -> clickMe(fromStack)
        }
    }

    /**
     * A missing or empty "key_tab" becomes "home". For example, a null bundle or a key_tab of ""
     * both give "home".
     */
    private fun getTabArg(arguments: Bundle?): String {
        val arg = arguments?.getString("key_tab")
        return if (TextUtils.isEmpty(arg)) {
            "home"
        } else arg!!
    }

    /**
     * Returns the tag of the first visible child whose tag is in TAB_NAMES. It returns null before
     * any switch, or when the visible home was tagged with an unknown name by switchTab's
     * fallback.
     */
    private fun getCurrentTab(): String? {
        val fragmentManager = childFragmentManager
        for (fragment in fragmentManager.fragments) {
            val tag = fragment.tag
            if (fragment.isVisible && tag != null && TAB_NAMES.contains(tag)) {
                return tag
            }
        }
        return null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 2321 is the code the publish dialog uses for READ_CONTACTS, and other codes are ignored.
        // The results go to ContactUtils together with a block that opens FriendConnectActivity.
        if (requestCode == 2321) {
            ContactUtils.onRequestPermissionsResult(activity, permissions, grantResults) {
                FriendConnectActivity.start(activity, fromStack)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            navHome.id -> {
                // Tapping home while home is already shown starts the refresh spin instead of
                // switching. HomeFragment's refreshCurrentTab() is called only when a new spin
                // actually started.
                if (getCurrentTab() == "home") {
                    if (homeFragment != null && showRefreshingAnimation()) {
                        homeFragment!!.refreshCurrentTab()
                    }
                } else {
                    switchTab("home", fromStack)
                }
            }
            navDiscover.id -> {
                switchTab("discover", fromStack)
            }
            navPublish.id -> {
                // Publish shows a contact popup whose action asks for READ_CONTACTS. The answer
                // comes back through onRequestPermissionsResult.
                ContactPopsDialogFragment.create("publish") {
                    requestPermissions(arrayOf("android.permission.READ_CONTACTS"), 2321)
                }.showDialog(childFragmentManager)
            }
            navNotifications.id -> {
                clickNotifications(fromStack)
            }
            navMe.id -> {
                clickMe(fromStack)
            }
        }
    }

    /**
     * A logged-in user switches at once and the stored news is deleted. Otherwise the same steps
     * run from LoginCallback.onSucceed, with a login entry pushed onto the FromStack to record
     * where the user came from.
     */
    private fun clickNotifications(fromStack: FromStack?) {
        if (UserManager.isLogin()) {
            switchTab("notifications", fromStack)
            NotificationTask.deleteNews()
        } else {
            showLoginDialog("notificationClick", Runnable {
                // The login result can arrive after the fragment was paused or its view destroyed,
                // so the switch is skipped unless the fragment is still added, resumed and has its
                // container.
                if (isAdded && isResumed && fragment_container != null) {
                    switchTab(
                        "notifications",
                        fromStack?.newAndPush(
                            FromFactory.login()
                        )
                    )
                    NotificationTask.deleteNews()
                }
            })
        }
    }

    private fun clickMe(fromStack: FromStack?) {
        // Logged on every tap, whether or not the user is logged in.
        WelvilorAnalyticsLogger.logMeClicked()
        if (UserManager.isLogin()) {
            switchTab("me", fromStack)
        } else {
            showLoginDialog("meClick", Runnable {
                if (isAdded && isResumed && fragment_container != null) {
                    switchTab(
                        "me",
                        fromStack?.newAndPush(
                            FromFactory.login()
                        )
                    )
                }
            })
        }
    }

    /**
     * Wraps the runnable in LoginCallback, so it runs only on success and a failure shows a toast
     * instead.
     */
    private fun showLoginDialog(action: String, runnable: Runnable) {
        LoginHelper.startLogin(
            activity,
            childFragmentManager,
            "login",
            10,
            action,
            LoginCallback(runnable),
            fromStack
        )
    }

    /**
     * Writes isSelected only when it differs from the wanted state.
     */
    private fun updateTvAndIvSelector(imageView: ImageView, textView: TextView, selected: Boolean) {
        if (imageView.isSelected != selected) {
            imageView.isSelected = selected
        }
        if (textView.isSelected != selected) {
            textView.isSelected = selected
        }
    }

    private fun switchTab(tabName: String, fromStack: FromStack?) {
        // Layout and selectors are updated before the transaction, so the bottom bar matches the
        // new tab at once.
        applyTabLayout(tabName)
        updateTvAndIvSelector(ivHome, tvHome, "home" == tabName)
        updateTvAndIvSelector(ivDiscover, tvDiscover, "discover" == tabName)
        updateTvAndIvSelector(ivNotifications, tvNotifications, "notifications" == tabName)
        updateTvAndIvSelector(ivMe, tvMe, "me" == tabName)
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.disallowAddToBackStack()
        for (fragment in fragmentManager.fragments) {
            val tag = fragment.tag
            // Other visible tab fragments are hidden and capped at STARTED, so they stop receiving
            // onResume while hidden. Children whose tags are not in TAB_NAMES are left alone.
            if (fragment.isVisible && tag != null && tag != tabName && TAB_NAMES.contains(tag)) {
                fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                fragmentTransaction.hide(fragment)
            }
        }
        // An existing tab fragment is reused by its tag. homeFragment is assigned whenever a
        // HomeFragment is created or reused here. An unknown tab name falls back to a HomeFragment
        // tagged with that name.
        var fragment = childFragmentManager.findFragmentByTag(tabName)
        if (fragment == null) {
            fragment = when (tabName) {
                "discover" -> {
                    DiscoverFragment()
                }
                "notifications" -> {
                    NotificationsFragment()
                }
                "me" -> {
                    MeFragment()
                }
                "home" -> {
                    HomeFragment()
                }
                else -> {
                    HomeFragment()
                }
            }
            if (fragment is HomeFragment) {
                homeFragment = fragment
            }
            fragmentTransaction.add(R.id.fragment_container, fragment, tabName)
        } else {
            if (fragment is HomeFragment) {
                homeFragment = fragment
                fragment.trackSelectionByCurrentItem()
            }
        }
        // The drawer lock follows whether the shown fragment is a HomeFragment, including the
        // fallback for an unknown name.
        if (activity is HomeActivity) {
            (activity as HomeActivity).updateDrawerLock(fragment is HomeFragment)
        }
        // Existing arguments are kept and the FromStack is written into them, so a reused fragment
        // sees the latest source. Detached fragments are skipped.
        if (!fragment.isDetached) {
            var args = fragment.arguments
            if (null == args) {
                args = Bundle()
            }
            FromStack.putToBundle(args, fromStack)
            fragment.arguments = args
        }
        // The fragment is raised to RESUMED here, undoing the STARTED cap it may have got when it
        // was hidden earlier.
        fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        fragmentTransaction.show(fragment)
        fragmentTransaction.commit()
        // Runs the commit at once, so the fragment's state is settled before the listener and
        // swipe checks below read it.
        fragmentManager.executePendingTransactions()
        val isHome = fragment is HomeFragment
        val ntHome: LinearLayout = navHome
        // With home shown, the home button goes through ThrottledClickListener, because repeated
        // taps there start refreshes rather than switches.
        if (isHome) {
            ntHome.setOnClickListener(
                ThrottledClickListener(
                    this
                )
            )
        } else {
            ntHome.setOnClickListener(this)
        }
        // Swiping is reported as enabled only when the shown fragment is a HomeFragment that is in
        // trending and has data. Every other tab reports false.
        SwipeableViewPager.notifySwipeListener(
            activity,
            (fragment as? HomeFragment)?.inTrending == true && (fragment as? HomeFragment)?.trendingHasData() == true
        )

        trackTabSelection(tabName)
    }

    fun getHomeFragment(): HomeFragment? {
        return homeFragment
    }

    /**
     * Reads the first HomeFragment among the children, even if it is hidden, so it can return true
     * while another tab is showing.
     */
    fun inTrendingPage(): Boolean {
        val list = childFragmentManager.fragments
        if (CollectionUtils.isEmpty(list)) {
            return false
        }
        for (fragment in list) {
            if (fragment is HomeFragment) {
                return fragment.inTrending
            }
        }
        return false
    }

    /**
     * switchTab runs its transaction at once, so a newly created HomeFragment is already in the
     * child list when the loop looks for it.
     */
    fun switchAndRefreshTrending() {
        val tab = getCurrentTab()
        if (tab != "home") {
            switchTab("home", fromStack)
        }
        val list = childFragmentManager.fragments
        if (CollectionUtils.isEmpty(list)) {
            return
        }
        for (fragment in list) {
            if (fragment is HomeFragment) {
                fragment.refreshTrendingFragment()
                return
            }
        }
    }

    fun stopRefreshAnimIfNeeded() {
        // Does nothing once the activity is no longer alive.
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        stopRefreshAnim()
    }

    /**
     * The home button gets no listener here; switchTab sets it according to whether home is shown.
     */
    private fun initViewAndListener() {
        // On high-resolution devices the failure banner is pushed down by the status bar
        // height, with 24 dp as the default.
        if (ScreenUtils2.isHighResolutionDevice()) {
            // On high-resolution devices the failure banner is padded down by the status bar
            // height, falling back to 24 dp.
            val height = ScreenUtils2.getStatusBarHeight(
                BaseApp.getAppContext(),
                ScreenUtils2.dpToPx(24f)
            )
            upload_failed_rl.setPadding(0, height, 0, 0)
        }
        navDiscover.setOnClickListener(ThrottledClickListener(this))
        navNotifications.setOnClickListener(ThrottledClickListener(this))
        navMe.setOnClickListener(ThrottledClickListener(this))
        navPublish.setOnClickListener(ThrottledClickListener(this))
    }

    /**
     * Returns false while a spin is running, so onClick skips a second refresh. Otherwise it
     * starts a 500 ms full turn that repeats without end. Because it repeats forever, it stops
     * only through stopRefreshAnim, whose cancel leads to onAnimationEnd and the return of the
     * home icon.
     */
    private fun showRefreshingAnimation(): Boolean {
        val animator = refreshAnimator
        if (animator != null && animator.isRunning) {
            return false
        }
        stopRefreshAnim()
        refreshAnimator =
            ObjectAnimator.ofFloat(ivRefresh, View.ROTATION, 0.0f, 360.0f).also {
                it.interpolator = LinearInterpolator()
                it.repeatCount = ValueAnimator.INFINITE
                it.repeatMode = ValueAnimator.RESTART
                it.duration = 500
                it.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Posted to the view, so the icon swap runs after the cancel call has
                        // returned.
                        ivRefresh.post {
                            showHomeIcon()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }
                })
                // The refresh icon replaces the home icon before the rotation starts.
                showRefreshingIcon()
                it.start()
            }
        return true
    }

    private fun showHomeIcon() {
        ivRefresh?.visibility = View.GONE
        ivHome?.visibility = View.VISIBLE
    }

    private fun showRefreshingIcon() {
        ivRefresh?.visibility = View.VISIBLE
        ivHome?.visibility = View.GONE
    }

    /**
     * Fetches news again, and the once-only badge rule in followingNewsCallback still applies.
     */
    fun onForegroundRefresh() {
        WelvilorApi.getNews(followingNewsCallback)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun homeRefreshEvent(command: HomeActivity.HomeRefreshCommand) {
        command.refreshContent(this)
    }

    fun onNewIntent(intent: Intent?) {
        // Applies the landing logic again with the new intent's extras, which can show the contact
        // popup and switch tabs.
        launchLandingPage(intent?.extras)
        // a pending deep link refreshes the home feed
        if (!TextUtils.isEmpty(WebLinksRouterActivity.getPendingDeepLink())) {
            // Uses the cached homeFragment, so nothing is refreshed if home was never shown.
            homeFragment?.refreshTrendingFragment()
        }
    }

    override fun onAdReady() {
        // The bar fades in through an 800 ms transition limited to bottom_bar_layout. Afterwards
        // the current tab's layout is applied again to restore the container margin, with home
        // used when no tab is visible.
        if (view is ViewGroup) {
            val transition = AutoTransition()
            transition.duration = 800
            transition.addTarget(bottom_bar_layout)
            TransitionManager.beginDelayedTransition(view as ViewGroup, transition)
        }
        bottom_bar_layout.visibility = View.VISIBLE
        val tab = getCurrentTab()
        applyTabLayout(tab ?: "home")
    }

    private fun applyTabLayout(tabName: String) {
        // On a low-resolution device showing home, the container reaches the screen bottom and the
        // bar is drawn over it on a gradient from transparent to black_14. Every other case keeps
        // a dp52 margin and a solid bar.
        val lp =
            fragment_container.layoutParams as ConstraintLayout.LayoutParams
        if (ScreenUtils2.isLowResolutionDevice() && "home" == tabName) {
            lp.bottomMargin = 0
            fragment_container.layoutParams = lp
            val drawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(resources.getColor(R.color.transparent), resources.getColor(R.color.black_14))
            )
            bottom_bar_layout.background = drawable
        } else {
            lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp52)
            bottom_bar_layout.setBackgroundColor(resources.getColor(R.color.black_14))
        }
    }

    fun refreshUploadViewPosition(animate: Boolean) {
        // Returns early once the view and its root layout are gone.
        if (root_main_cl == null) {
            return
        }
        val height =
            ScreenUtils2.getStatusBarHeight(BaseApp.getAppContext(), ScreenUtils2.dpToPx(24f))
        homeFragment?.refreshUploadViewPosition(animate, height)
        val constraintSet = ConstraintSet()
        constraintSet.clone(root_main_cl)
        // The success banner's top offset is the status bar height plus dp74 when animate is true,
        // and 0 otherwise. For example, if the height is 63 and dp74 resolves to 222, the offset
        // is 285.
        constraintSet.connect(
            upload_success_rl.id, ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID,
            ConstraintSet.TOP,
            if (animate) height + resources.getDimensionPixelOffset(R.dimen.dp74) else 0
        )
        constraintSet.applyTo(root_main_cl)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the list already handed to the ad side through getAds.
        friendlyObstructionsList().clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun newsEvent(event: IntValueEvent) {
        if (event.getValue() > 0) {
            red_dot_num.text = if (event.getValue() < 100) event.getValue().toString() else "99+"
            red_dot_num.visibility = View.VISIBLE
        } else {
            red_dot_num.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes onViewCreated: dismisses the popup, unregisters from EventBus and stops any
        // running spin.
        contactPopsDialog?.dismissDialog()
        contactPopsDialog = null

        EventBus.getDefault().unregister(this)
        stopRefreshAnim()
    }

    override fun onAdDismissed() {
        // Hides the bar and drops the container margin to 0, so content fills the space the bar
        // used.
        bottom_bar_layout.visibility = View.GONE
        val lp =
            fragment_container.layoutParams as ConstraintLayout.LayoutParams
        lp.bottomMargin = 0
        fragment_container.layoutParams = lp
    }

    companion object {
        /**
         * Only children tagged with these names count as tabs for getCurrentTab and switchTab.
         */
        private val TAB_NAMES = arrayListOf("home", "me", "discover", "notifications")

        /**
         * Only the FromStack is stored, so the landing page falls back to the home tab.
         */
        fun newInstance(fromStack: FromStack?) =
            MainFragment().apply {
                arguments = Bundle().also {
                    FromStack.putToBundle(it, fromStack)
                }
            }
    }

    /**
     * Turns a login result into either a failure toast or a run of the deferred tab switch.
     */
    class LoginCallback(private val runnable: Runnable) : LoginCallbackAdapter() {
        override fun onFailed() {
            Toast.makeText(
                BaseApp.getAppContext(),
                R.string.login_failed,
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onSucceed(userInfo: UserInfo?) {
            runnable.run()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_main, container, false)

    override fun getAds(): List<FriendlyObstruction> {
        // Returns the same list instance each time, so later changes to it, such as the clear in
        // onDestroy, are seen by the caller.
        return friendlyObstructionsList()
    }

    private fun friendlyObstructionsList(): ArrayList<FriendlyObstruction> {
        return friendlyObstructionsLazy.value
    }
}
