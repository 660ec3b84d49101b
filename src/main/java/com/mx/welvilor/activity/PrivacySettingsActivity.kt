/*
 * Shows three account privacy switches (private account, allow downloads, show like list) and
 * saves each change to the server before the screen reflects it. Each switch handles the press
 * itself and sends a one-key map holding the requested value to updatePrivacySettings. On success,
 * updateUI sets and re-enables that switch and logs analytics. saveUserInfo then copies the value
 * into the cached user info and syncs it. Changing the private account setting is limited to once
 * per five minutes, and going public needs confirmation in a dialog.
 */
package com.mx.welvilor.activity

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.HttpClient
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.ToastUtils
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_privacy_settings.*

class PrivacySettingsActivity : ActivityBase() {

    companion object

    // Loaded once in onCreate and updated by saveUserInfo after each successful request, so the
    // next toggle computes its new value from the confirmed state.
    private var userInfo: UserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_settings)

        userInfo = UserManager.getUserInfo()
        // With no logged-in user the screen closes before any listeners are attached, so later
        // code can rely on userInfo being set.
        if (userInfo == null) {
            finish()
            return
        }

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Returning true on ACTION_DOWN consumes the gesture, so the switch never flips locally;
        // its checked state changes only in updateUI once the server accepts the change.
        private_account_switch.setOnTouchListener { _, event ->
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                val lastChangedTime = SharedPrefUtils.getLong(BaseApp.getAppContext(),
                        "key_last_privacy_changed_time", 0L)
                val currentTime = HttpClient.getServerTime()
                // The limit is 5*60*1000 = 300000 ms, measured on server time. For example, a last
                // change at 1000000 and a current time of 1200000 gives 200000, which is under the
                // limit, so the toast shows instead. A stored 0 means no change has been recorded
                // yet, so the check passes.
                if (currentTime - lastChangedTime > 5 * 60 * 1000) {
                    if (userInfo != null && userInfo!!.privateAccount == 1) {
                        // Change to public
                        closePrivateDialog()
                    } else {
                        // Stays disabled while the request runs; updateUI or onError enables it
                        // again.
                        private_account_switch.isEnabled = false
                        val updateUserMap = HashMap<String, Any?>()
                        updateUserMap["privateAccount"] = 1
                        updatePrivacySettings(updateUserMap)
                    }
                } else {
                    ToastUtils.showToast(R.string.please_wait_5_minutes_to_switch)
                }

                return@setOnTouchListener true
            }

            false
        }

        allow_download_switch.setOnTouchListener { _, event ->
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                allow_download_switch.isEnabled = false
                val updateUserMap = HashMap<String, Any?>()
                // Sends 1 only when the cached value is exactly 0; a 1, any other value or a null
                // userInfo sends 0. Unlike the private switch, this toggle has no time limit.
                updateUserMap["downloadVideos"] = if (userInfo?.downloadVideos == 0) 1 else 0
                updatePrivacySettings(updateUserMap)
                return@setOnTouchListener true
            }

            false
        }

        show_like_list_switch.setOnTouchListener { _, event ->
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                show_like_list_switch.isEnabled = false
                val updateUserMap = HashMap<String, Any?>()
                updateUserMap["showLikeList"] = if (userInfo?.showLikeList == 0) 1 else 0
                updatePrivacySettings(updateUserMap)
                return@setOnTouchListener true
            }

            false
        }

        blocked_accounts.setOnClickListener {
            BlockedAccountsActivity.start(this@PrivacySettingsActivity)
        }

        // Initial states come from the cached user; any value other than 1 shows as off.
        private_account_switch.isChecked = userInfo?.privateAccount == 1
        allow_download_switch.isChecked = userInfo?.downloadVideos == 1
        show_like_list_switch.isChecked = userInfo?.showLikeList == 1
    }

    // Asks for confirmation before making the account public again
    private fun closePrivateDialog() {
        // The title is styled over its full length as 20sp medium sans-serif in the black_14
        // color.
        val ss = SpannableString(
            getString(R.string.switch_to_public_account)
        )
        val colorList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black_14))
        val textAppearanceSpan = TextAppearanceSpan(
            "sans-serif-medium",
            Typeface.NORMAL,
            ScreenUtils2.spToPx(20f),
            colorList,
            colorList
        )
        ss.setSpan(textAppearanceSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val builder = AlertDialog.Builder(this, R.style.AlertPurpleButtonThemeWithExtraLineSpace)
        builder.setTitle(ss)
        builder.setMessage(R.string.switch_to_public_account_tip)
        builder.setNegativeButton(R.string.cancel, CancelClickListener)
        builder.setPositiveButton(
            R.string.confirm_upper,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Only the confirm button sends privateAccount = 0; cancelling leaves the
                    // switch enabled and unchanged.
                    private_account_switch.isEnabled = false
                    val updateUserMap = HashMap<String, Any?>()
                    updateUserMap["privateAccount"] = 0
                    updatePrivacySettings(updateUserMap)
                    dialog.dismiss()
                }
            }
        )

        builder.create().show()
    }

    // Only keys present in the map are handled, so a one-key request sets and re-enables just its
    // own switch. The casts rely on callers putting Int values.
    private fun updateUI(updateUserMap: HashMap<String, Any?>) {
        if (updateUserMap["privateAccount"] != null) {
            private_account_switch.isEnabled = true
            val privateAccount = updateUserMap["privateAccount"] as Int
            val checked = privateAccount == 1
            private_account_switch.isChecked = checked
            WelvilorAnalyticsLogger.logPrivateAccountSwitch(if (checked) "on" else "off")
        }

        if (updateUserMap["downloadVideos"] != null) {
            allow_download_switch.isEnabled = true
            val checked = updateUserMap["downloadVideos"] as Int == 1
            allow_download_switch.isChecked = checked
            WelvilorAnalyticsLogger.logDownloadAllowedSwitch(if (checked) "on" else "off")
        }

        if (updateUserMap["showLikeList"] != null) {
            show_like_list_switch.isEnabled = true
            val checked = updateUserMap["showLikeList"] as Int == 1
            show_like_list_switch.isChecked = checked
            WelvilorAnalyticsLogger.logLikeVisibleSwitch(if (checked) "on" else "off")
        }
    }

    // Known keys are written into the cached userInfo and other keys are skipped; the whole object
    // is then passed to UserManager.syncUserInfo.
    private fun saveUserInfo(updateUserMap: HashMap<String, Any?>) {
        updateUserMap.forEach { (key, value) ->
            when(key) {
                "privateAccount" -> userInfo?.privateAccount = (value as? Int)!!
                "downloadVideos" -> userInfo?.downloadVideos = (value as? Int)!!
                "showLikeList" -> userInfo?.showLikeList = (value as? Int)!!
                else -> {}
            }
        }
        UserManager.syncUserInfo(userInfo)
    }

    // Shared by all three switches; each caller disables its switch first and relies on one of
    // these callbacks to enable it again.
    private fun updatePrivacySettings(updateUserMap: HashMap<String, Any?>) {
        WelvilorApi.updateSettings(updateUserMap, object : BaseResultHandler<Void?>() {
            override fun onSuccess(t: Void?) {
                // The callback can arrive after the screen is gone; in that case it returns early,
                // so neither the timestamp nor the cached user info is saved.
                if (!ScreenUtils2.isActivityAlive(this@PrivacySettingsActivity)) return

                // Stored after every successful update, including download and like list changes,
                // so any of them restarts the five-minute wait for the private switch.
                SharedPrefUtils.putLong(BaseApp.getAppContext(),
                    "key_last_privacy_changed_time", HttpClient.getServerTime())
                updateUI(updateUserMap)
                saveUserInfo(updateUserMap)
            }

            override fun onError(statusCode: Int, message: String) {
                if (!ScreenUtils2.isActivityAlive(this@PrivacySettingsActivity)) return

                // The handler does not know which switch was waiting, so all three are enabled;
                // their checked states were never changed and stay as they were.
                private_account_switch.isEnabled = true
                allow_download_switch.isEnabled = true
                show_like_list_switch.isEnabled = true
                ToastUtils.showToast(R.string.failed)
            }
        })
    }

    // A stateless singleton shared by every dialog; it only dismisses the dialog.
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
