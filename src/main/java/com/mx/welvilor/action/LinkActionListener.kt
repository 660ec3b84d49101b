/*
 * Turns an action-sheet selection into a share link or a report flow. onSheetActionSelected checks
 * that the sheet is still visible and, for ids 1 and 3, that the target app is installed. It then
 * calls performAction, which builds a link through InviteLinkBuilder and waits for
 * AppsFlyerTracker to return it asynchronously. The callback dispatches by action id, logs shares
 * and closes the sheet. Subclasses supply the domain, channel and deep link, and may override
 * showReportDialog, which does nothing here.
 */
package com.mx.welvilor.action

import android.app.Activity
import android.net.Uri
import com.mx.welvilor.App
import com.mx.welvilor.LoginHelper
import com.mx.welvilor.tracking.AppsFlyerTracker
import com.mx.welvilor.tracking.InviteLinkBuilder
import com.mx.welvilor.listener.LoginCallbackAdapter
import com.mx.welvilor.listener.ValueCallback
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ClipboardUtils
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SocialShareUtils
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.utils.UserUtils
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R

/**
 * Builds a share link to the item with [id] and sends it to the chosen channel; also handles reporting.
 */
abstract class LinkActionListener(protected val id: String?, protected val fromType: Int = -1) : ActionSheetListener {
    /**
     * Subclasses return constant strings; channel() is also the channel name sent to analytics.
     */
    abstract fun brandDomain(): String
    abstract fun channel(): String
    abstract fun deepLink(): String

    private fun performAction(fragment: ActionSheetFragment, item: ActionItem) {
        val deepLinkWithId = Uri.parse(deepLink()).buildUpon().appendQueryParameter("id", id).toString()
        val remoteLinkBuilder = InviteLinkBuilder.create(brandDomain())
        // The channel tag joins channel() and the entry's localized title with an underscore, so
        // it changes with the device language.
        remoteLinkBuilder.setChannel(channel() + "_" + fragment.getString(item.titleRes))
        remoteLinkBuilder.addParam("u_code", id)
        remoteLinkBuilder.addParam("af_dp", deepLinkWithId)
        AppsFlyerTracker.getInstance().generateShareLink(remoteLinkBuilder, object : ValueCallback<String?> {
            override fun onResult(value: String?) {
                // The link arrives later, when the sheet may be gone; a null or empty link or a
                // dead fragment drops the action and leaves the sheet open.
                if (!value.isNullOrEmpty() && ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                    when (item.actionId) {
                        1 -> {
                            SocialShareUtils.shareToWhatsApp(
                                fragment.requireActivity(),
                                null,
                                "text/*",
                                value
                            )
                        }
                        3 -> {
                            SocialShareUtils.shareToMessenger(
                                fragment.requireActivity(),
                                null,
                                "text/*",
                                value
                            )
                        }
                        4 -> {
                            SocialShareUtils.shareTextToPackage(
                                fragment.requireActivity(),
                                null,
                                "text/*",
                                value
                            )
                        }
                        5 -> {
                            ClipboardUtils.copyToClipboard(App.getContext(), value)
                        }
                    }

                    // Only ids 1, 3 and 4 are logged as shares; copy-link 5 is not.
                    if (item.actionId == 1
                        || item.actionId == 3
                        || item.actionId == 4
                    ) {
                        WelvilorAnalyticsLogger.logItemSharedWithType(
                            id,
                            channel(),
                            fromType,
                            fragment.getString(item.titleRes),
                            fragment.fromStack
                        )
                    }

                    // The sheet closes only after a non-empty link arrives and only while the
                    // fragment is still visible.
                    FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
                }
            }
        })
    }

    override fun onSheetActionSelected(fragment: ActionSheetFragment?, item: ActionItem?) {
        if (fragment != null && item != null) {
            if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                return
            }

            // Ids 1 and 3 go ahead only when their ensure check returns true, 4 and 5 need no app
            // check, 12 starts reporting, and any other id, including 2, does nothing here.
            when (item.actionId) {
                1 -> {
                    if (SocialShareUtils.ensureWhatsAppInstalled(App.getContext())) {
                        performAction(fragment, item)
                    }
                }
                3 -> {
                    if (SocialShareUtils.ensureMessengerInstalled(App.getContext())) {
                        performAction(fragment, item)
                    }
                }
                4 -> {
                    performAction(fragment, item)
                }
                5 -> {
                    performAction(fragment, item)
                }
                12 -> {
                    doReport(fragment)
                }
            }
        }
    }

    private fun doReport(fragment: ActionSheetFragment) {
        if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
            return
        }
        val activity = fragment.requireActivity()
        // A logged-out user is sent to login instead, tagged reportClick with this listener's
        // fromType, and the sheet is closed.
        if (!UserManager.isLogin()) {
            LoginHelper.startLogin(
                activity, activity.supportFragmentManager, "login",
                fromType, "reportClick", LoginCallbackAdapter(), fragment.fromStack
            )
            FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
            return
        }

        // A blocked user gets a toast and the sheet stays open.
        if (UserUtils.isUserBlocked()) {
            ToastUtils.showToast(R.string.user_blocked_tips)
            return
        }

        showReportDialog(activity = activity, id = id)
        FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
    }

    /**
     * Empty by default, so a subclass that does not override it just closes the sheet when report
     * is chosen.
     */
    open fun showReportDialog(activity: Activity, id: String?) {
    }
}
