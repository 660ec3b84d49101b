/*
 * Sets up the drawer entries, makes sure exactly one MainFragment is attached, then starts
 * notification work, an in-app update check and the one-time language popup. Opening the drawer
 * depends on a lock mode that MainFragment switches through updateDrawerLock. The update checker
 * is replaced on each new check and follows the activity's resumed state. EventBus registration
 * lasts from onCreate to onDestroy, so commands arrive even while the activity is in the
 * background.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.abtest.ABTest
import com.mx.welvilor.abtest.LanguagePopup
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.event.SimpleEvent
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.h5.H5PageActivity
import com.mx.welvilor.notification.NotificationTask
import com.mx.welvilor.inappupdate.InAppUpdateChecker
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.next.innovation.takatak.lite.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home shell: hosts MainFragment (home, discover, notifications and me tabs) under a navigation
 * drawer with downloads, games, invite, language and status saver entries.
 */
class HomeActivity : BaseActivity() {

    private var mainFragment: MainFragment? = null
    /**
     * Replaced by initInAppUpdateChecker, which releases the previous one first.
     */
    private var inAppUpdateChecker: InAppUpdateChecker? = null
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var updateContainer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        drawerLayout = findViewById(ResourceIds.drawer_layout)
        updateContainer = findViewById(ResourceIds.ll_update_container)
        initDrawer()
        // After recreation the fragment manager has already restored MainFragment, so a new one is
        // added only when none is found, which avoids two stacked copies.
        mainFragment = supportFragmentManager.findFragmentById(ResourceIds.main_fragment) as? MainFragment
        if (mainFragment == null) {
            val fragment = MainFragment.newInstance(fromStack)
            // The requested tab travels in the fragment's arguments; if newInstance set no
            // arguments, the tab is dropped.
            fragment.arguments?.putString(KEY_TAB, intent.getStringExtra(KEY_TAB))
            // commitNow adds the fragment synchronously, so mainFragment is usable before onCreate
            // returns.
            supportFragmentManager.beginTransaction().add(ResourceIds.main_fragment, fragment).commitNow()
            mainFragment = fragment
        }
        EventBus.getDefault().register(this)
        NotificationTask.start()
        initInAppUpdateChecker(0)
        showLanguagePopupIfNeeded()
    }

    private fun initDrawer() {
        findViewById<View>(ResourceIds.tv_drawer_download).setOnClickListener {
            closeDrawerAndRun { MyDownloadActivity.start(this, 0, fromStack) }
        }
        findViewById<View>(ResourceIds.tv_drawer_status).setOnClickListener {
            closeDrawerAndRun { StatusSaverActivity.start(this, fromStack) }
        }
        findViewById<View>(ResourceIds.tv_drawer_game).setOnClickListener {
            closeDrawerAndRun { GameCentreActivity.start(this, fromStack) }
        }
        findViewById<View>(ResourceIds.tv_drawer_invite).setOnClickListener {
            closeDrawerAndRun {
                WelvilorAnalyticsLogger.logReferralEntryClicked("drawer", fromStack)
                H5PageActivity.startWithInvite(this, AppConfig.getInviteUrl(), null, true, fromStack)
            }
        }
        val language = findViewById<View>(ResourceIds.tv_drawer_language)
        val languageShown = AppConfig.isLangOptionsEnable()
        language.visibility = if (languageShown) View.VISIBLE else View.GONE
        // The icon copies the entry's visibility, so both hide together when language options are
        // off.
        findViewById<View>(ResourceIds.iv_drawer_language).visibility = language.visibility
        language.setOnClickListener { closeDrawerAndRun { showLanguageChoice() } }
    }

    private fun closeDrawerAndRun(action: () -> Unit) {
        drawerLayout.closeDrawer(GravityCompat.START)
        action()
    }

    /** A new install in the "show" group of the language popup test is asked once for its languages. */
    private fun showLanguagePopupIfNeeded() {
        // Skipped when language options are off, languages are already saved, or the popup was
        // shown before.
        if (!AppConfig.isLangOptionsEnable() || !SharedPrefUtils.getString(this, KEY_LANGUAGES).isNullOrEmpty() ||
            !SharedPrefUtils.getString(this, KEY_LANGUAGE_POPUP_SHOWN).isNullOrEmpty()) {
            return
        }
        if (ABTest.getInstance().getStrategy("languagePopup") == LanguagePopup.SHOW) {
            // The marker is written before the dialog opens, so the popup is not shown again even
            // when dismissed without confirming; installs in other groups get no marker and are
            // checked again on each start.
            SharedPrefUtils.putString(this, KEY_LANGUAGE_POPUP_SHOWN, "1")
            showLanguageChoice()
        }
    }

    /** The chosen language codes go to the "languages" setting that DeviceParams sends with each request. */
    private fun showLanguageChoice() {
        // language_codes and language_names are read index by index, so both arrays must list the
        // languages in the same order.
        val codes = resources.getStringArray(R.array.language_codes)
        // Example: with codes x, y and z and a saved "x,z", x and z start ticked; unticking z and
        // confirming saves "x". With no saved setting, nothing starts ticked.
        val saved = SharedPrefUtils.getString(this, KEY_LANGUAGES)?.split(",") ?: emptyList()
        val checked = BooleanArray(codes.size) { saved.contains(codes[it]) }
        // The dismiss listener logs on every close, confirmed or not; confirming with nothing
        // ticked saves an empty string, which showLanguagePopupIfNeeded treats as no languages
        // saved.
        AlertDialog.Builder(this)
            .setTitle(R.string.language_choice_title)
            .setMultiChoiceItems(R.array.language_names, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.confirm) { _, _ ->
                SharedPrefUtils.putString(this, KEY_LANGUAGES, codes.filterIndexed { i, _ -> checked[i] }.joinToString(","))
            }
            .setOnDismissListener { WelvilorAnalyticsLogger.logLanguagePopupClosed(fromStack) }
            .show()
    }

    /** Whether MainFragment shows the home tab: the drawer opens only there. */
    fun updateDrawerLock(isHome: Boolean) {
        // A drawer locked closed also ignores edge swipes and DrawerOpenCommand.
        drawerLayout.setDrawerLockMode(
            if (isHome) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )
    }

    /** Mode 0 checks on start; mode 1 is a check the user asked for (settings) or a retry. */
    fun initInAppUpdateChecker(updateMode: Int) {
        // Releasing first keeps two checkers from driving the same update container.
        inAppUpdateChecker?.release()
        // The new checker starts with the current resumed state; when called from onCreate this is
        // false, and onResume later sets it to true.
        inAppUpdateChecker = InAppUpdateChecker(this, updateContainer, updateMode).setResumed(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        inAppUpdateChecker?.startUpdateCheck()
    }

    fun setUpdateContainerVisible(visible: Boolean) {
        updateContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        inAppUpdateChecker?.setResumed(true)
        // An update found while the activity was not resumed is started here once it is.
        if (inAppUpdateChecker?.isPending == true) {
            inAppUpdateChecker?.tryStartUpdate()
        }
    }

    override fun onPause() {
        inAppUpdateChecker?.setResumed(false)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        inAppUpdateChecker?.onUpdateResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later getIntent calls see the new tab extra;
        // MainFragment is also handed the intent directly.
        setIntent(intent)
        mainFragment?.onNewIntent(intent)
    }

    override fun onForegroundRefresh() {
        mainFragment?.onForegroundRefresh()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does the base class
        // handle it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Unregisters and stops what onCreate started, before the base class tears down.
        EventBus.getDefault().unregister(this)
        NotificationTask.cancel()
        inAppUpdateChecker?.release()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDrawerOpen(command: DrawerOpenCommand) {
        // Off the home tab the drawer is locked closed, so the menu command does nothing.
        if (drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    /** Settings' "check for updates". */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateCheck(event: SimpleEvent) {
        // Every SimpleEvent posted while this activity is alive starts a fresh mode 1 check, which
        // replaces the running checker.
        initInAppUpdateChecker(1)
    }

    /** Posted by a home feed when its load ends: stops the home button's refresh spin. */
    class HomeRefreshCommand {
        fun onEvent() {
            EventBus.getDefault().post(this)
        }

        fun refreshContent(mainFragment: MainFragment) {
            mainFragment.stopRefreshAnimIfNeeded()
        }
    }

    /** Posted by the home toolbar's menu button. */
    class DrawerOpenCommand {
        fun onEvent() {
            EventBus.getDefault().post(this)
        }
    }

    companion object {
        private const val KEY_TAB = "key_tab"
        /**
         * Shared-preference key for the comma-joined language codes; KEY_LANGUAGE_POPUP_SHOWN
         * holds "1" once the popup has been shown.
         */
        private const val KEY_LANGUAGES = "languages"
        private const val KEY_LANGUAGE_POPUP_SHOWN = "language_popup_shown"

        fun launch(context: Context, fromStack: FromStack?) {
            launch(context, null, fromStack)
        }

        /** tab: "home", "discover", "notifications" or "me"; read by MainFragment. */
        fun launch(context: Context, tab: String?, fromStack: FromStack?) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(KEY_TAB, tab)
            // When a HomeActivity already exists in the task, CLEAR_TOP removes the screens above
            // it and SINGLE_TOP delivers the intent to onNewIntent instead of making a new
            // instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            FromStack.putToIntent(intent, fromStack)
            context.startActivity(intent)
        }

        fun start(context: Context, fromStack: FromStack?) {
            launch(context, null, fromStack)
        }

        fun start(activity: Activity, tab: String?, fromStack: FromStack?) {
            launch(activity, tab, fromStack)
        }
    }
}
