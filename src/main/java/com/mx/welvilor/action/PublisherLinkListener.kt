/*
 * Handles the sheet on another user's profile. The block, unblock and remove-follower ids go to
 * the caller's lambdas, and every other id goes to LinkActionListener with fromType 4 and
 * publisher link settings.
 */
package com.mx.welvilor.action

import android.app.Activity
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.ReportPublisherDialog

/**
 * 用户主页分享--别人
 */
class PublisherLinkListener(
    id: String?,
    private val onRemoveFollower: (() -> Unit)?,
    private val onBlockChanged: ((isBlock: Boolean) -> Unit)?
) : LinkActionListener(id, 4) {
    override fun onSheetActionSelected(fragment: ActionSheetFragment?, item: ActionItem?) {
        if (fragment != null && item != null) {
            // This check runs before the base class's own check, so ids 13, 16 and 17 never fire
            // on a hidden sheet.
            if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                return
            }
            // Ids 13, 16 and 17 call their lambda, if one was given, and close the sheet; 16
            // passes true and 17 passes false to onBlockChanged.
            when (item.actionId) {
                13 -> {
                    onRemoveFollower?.invoke()
                    FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
                }
                16 -> {
                    onBlockChanged?.invoke(true)
                    FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
                }
                17 -> {
                    onBlockChanged?.invoke(false)
                    FragmentUtils.removeFragmentSafely(fragment.fragmentManager, fragment)
                }
                else -> super.onSheetActionSelected(fragment, item)
            }
        }
    }

    /**
     * Replaces the base class's empty hook, so report entry 12 opens ReportPublisherDialog for
     * this id.
     */
    override fun showReportDialog(activity: Activity, id: String?) {
        ReportPublisherDialog(activity, id).show()
    }

    override fun brandDomain(): String {
        return "usr.shortvideo.example"
    }

    override fun channel(): String {
        return "publisher"
    }

    override fun deepLink(): String {
        return "shortvideo://app.example/page/publisher"
    }

}
