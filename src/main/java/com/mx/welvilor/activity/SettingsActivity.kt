/*
 * Builds the app's settings screen and routes taps on its rows to dialogs, other activities,
 * in-app web pages, an EventBus post or a clipboard copy. onCreate inflates the layout and wires
 * the toolbar's back arrow. It fills in the version text, registers this activity as the click
 * listener for most rows, and shows or hides rows based on UserManager.isLogin() and
 * AppConfig.isDynamicCoverOpen(). Every routed tap, each data saver toggle and the logout tap is
 * first reported through trackItemClicked. That method looks up a label in trackItemClickedMap, so
 * initTrackMap has to run in onCreate before any of these events can arrive.
 */
package com.mx.welvilor.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.mx.welvilor.App
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.DeviceParams
import com.mx.welvilor.event.SimpleEvent
import com.mx.welvilor.fcm.PushNotificationsActivity
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.h5.H5PageActivity
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ClipboardUtils
import com.mx.welvilor.utils.SharedPrefUtils
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import org.greenrobot.eventbus.EventBus

class SettingsActivity : ActivityBase(), View.OnClickListener {

    /**
     * Maps a view id to the label sent to analytics; any id without an entry produces a null
     * label.
     */
    private val trackItemClickedMap = HashMap<Int, String>()

    /**
     * R.id.tv_accessibility has no entry here, so taps on the accessibility row are logged with a
     * null label.
     */
    private fun initTrackMap() {
        trackItemClickedMap[R.id.creator_plan_tv] = "Become a Creator"
        trackItemClickedMap[R.id.data_saver_switch] = "Data Saver"
        trackItemClickedMap[R.id.tv_push_notifications] = "Push Notification"
        trackItemClickedMap[R.id.privacy_settings_tv] = "Privacy Settings"
        trackItemClickedMap[R.id.check_update_tv] = "Check for Updates"
        trackItemClickedMap[R.id.ask_question_tv] = "Frequently Asked Questions"
        trackItemClickedMap[R.id.terms_tv] = "Terms of Use"
        trackItemClickedMap[R.id.privacy_tv] = "Privacy Policy"
        trackItemClickedMap[R.id.guideline_tv] = "Community Guidelines"
        trackItemClickedMap[R.id.about_tv] = "About"
        trackItemClickedMap[R.id.support_email_layout] = "Support Email"
        trackItemClickedMap[R.id.logout_tv] = "Log Out"
    }

    /**
     * Opens the URL in H5PageActivity with an empty third argument and a fresh FromStack whose
     * only pushed entry is the settings title, so the web page sees settings as its origin.
     */
    private fun jumpTo(url: String) {
        H5PageActivity.start(
            this, url, "",
            FromStack.empty().newAndPush(
                From.create(
                    getString(
                        R.string.settings
                    )
                )
            )
        )
    }

    override fun onClick(v: View?) {
        // Tracking runs before the when, so every tap is reported, including one whose id matches
        // no branch below.
        trackItemClicked(v)
        // A null view or an unmatched id falls through every branch, so the only effect is the
        // tracking call above.
        when (v?.id) {
            R.id.creator_plan_tv -> {
                // An information-only dialog: its single positive button uses the shared
                // DismissListener, and touching outside is disabled, so that button is the only
                // way to close it.
                AlertDialog.Builder(this, R.style.AlertPurpleButtonThemeWithExtraLineSpace)
                    .setMessage(R.string.creator_plan_text)
                    .setPositiveButton(R.string.got_it, DismissListener.DISMISS_LISTENER)
                    .create()
                    .apply {
                        setCanceledOnTouchOutside(false)
                        show()
                    }
            }
            R.id.privacy_settings_tv -> {
                WelvilorAnalyticsLogger.logPrivacySettingClicked()
                startActivity(Intent(this, PrivacySettingsActivity::class.java))
            }
            R.id.terms_tv -> jumpTo("https://video.example/terms/")
            R.id.privacy_tv -> jumpTo("https://video.example/privacy.html")
            R.id.check_update_tv -> {
                // Posts a bare SimpleEvent on the default bus; the update check itself is left to
                // that event's subscribers.
                EventBus.getDefault().post(SimpleEvent())
                WelvilorAnalyticsLogger.sendUpdateCheckClicked()
            }
            R.id.guideline_tv -> jumpTo("https://video.example/community-guidelines")
            R.id.ask_question_tv -> jumpTo("https://support.video.example/support/solutions")
            R.id.about_tv -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.support_email_layout -> {
                // Copies the support address string to the clipboard rather than opening a mail
                // client.
                ClipboardUtils.copyToClipboard(
                    this,
                    getString(R.string.setting_support_email_text)
                )
            }
            R.id.tv_push_notifications -> {
                startActivity(Intent(this, PushNotificationsActivity::class.java))
            }
            R.id.tv_accessibility -> {
                startActivity(Intent(this, AccessibilityActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(ResourceIds.toolbar))
        findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener {
            finish()
        }
        // Must run before any listener below can fire, or the first tracked events would log null
        // labels.
        initTrackMap()

        findViewById<TextView>(ResourceIds.version_tv).text =
            getString(R.string.version_s, DeviceParams.getInstance().versionName)

        findViewById<TextView>(ResourceIds.creator_plan_tv).setOnClickListener(this)
        // This listener is attached before isChecked is assigned below. If the stored value is
        // true, that assignment changes the switch state and fires the listener, which writes
        // data_save and logs a Data Saver click.
        findViewById<SwitchCompat>(ResourceIds.data_saver_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            SharedPrefUtils.putBoolean(this, "data_save", isChecked)
            trackItemClicked(buttonView)
        }
        findViewById<SwitchCompat>(ResourceIds.data_saver_switch).isChecked =
            DeviceParams.getInstance().isDataSave
        findViewById<TextView>(ResourceIds.privacy_settings_tv).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.terms_tv).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.privacy_tv).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.check_update_tv).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.guideline_tv).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.ask_question_tv).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.about_tv).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.support_email_layout).setOnClickListener(this)

        // Login section
        if (UserManager.isLogin()){
            // If user is login
            findViewById<TextView>(R.id.privacy_settings_tv).visibility = View.VISIBLE
            findViewById<View>(R.id.line1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.logout_tv).visibility = View.VISIBLE
        } else {
            // If user is logout
            findViewById<TextView>(R.id.privacy_settings_tv).visibility = View.GONE
            findViewById<View>(R.id.line1).visibility = View.GONE
            findViewById<TextView>(R.id.logout_tv).visibility = View.GONE
        }

        findViewById<TextView>(ResourceIds.logout_tv).visibility =
            if (UserManager.isLogin()) View.VISIBLE else View.GONE

        findViewById<TextView>(ResourceIds.logout_tv).setOnClickListener {
            trackItemClicked(it)
            WelvilorAnalyticsLogger.logLogoutClicked()
            // Logout asks for confirmation first; "no" passes a null listener, which just closes
            // the dialog, and outside touches are ignored.
            AlertDialog.Builder(this, R.style.AlertPurpleButtonTheme)
                .setMessage(R.string.logout_tip)
                .setPositiveButton(R.string.yes) { dialog, which ->
                    App.logout(true)
                    finish()
                    overridePendingTransition(0, R.anim.out_alpha)
                }
                .setNegativeButton(R.string.no, null)
                .create()
                .apply {
                    setCanceledOnTouchOutside(false)
                    show()
                }
        }

        if (UserManager.isLogin()) {

        }
        // The push notifications row is hidden unconditionally, so the line2 check below depends
        // only on the accessibility row.
        findViewById<AppCompatTextView>(R.id.tv_push_notifications).visibility = View.GONE

        // The accessibility row gets its click listener only when it is shown.
        if (AppConfig.isDynamicCoverOpen()) {
            findViewById<AppCompatTextView>(R.id.tv_accessibility).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_accessibility).setOnClickListener(this)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_accessibility).visibility = View.GONE
        }
        // line2 and tv_hint_account are shown only when push notifications or accessibility is
        // shown.
        val lineVisible = findViewById<AppCompatTextView>(R.id.tv_push_notifications).visibility == View.VISIBLE || findViewById<AppCompatTextView>(R.id.tv_accessibility).visibility == View.VISIBLE
        findViewById<View>(R.id.line2).visibility = if (lineVisible) View.VISIBLE else View.GONE
        // Copies line2's visibility, so the hint always appears and disappears together with that
        // divider.
        findViewById<TextView>(R.id.tv_hint_account).visibility = findViewById<View>(R.id.line2).visibility
    }

    /**
     * A stateless listener that only dismisses its dialog, so one shared instance can serve every
     * dialog.
     */
    private class DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            @JvmStatic
            val DISMISS_LISTENER = DismissListener()
        }
    }

    /**
     * Sends the mapped label for the view's id; a null view or an unmapped id sends null.
     */
    private fun trackItemClicked(view: View?) {
        WelvilorAnalyticsLogger.logSettingItemClicked(trackItemClickedMap[view?.id])
    }
}
