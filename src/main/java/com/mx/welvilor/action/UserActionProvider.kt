/*
 * Builds the primary entries for another user's profile. It inherits DefaultActionProvider's share
 * row and passes showReport true, but it replaces the primary row entirely.
 */
package com.mx.welvilor.action

import android.text.TextUtils
import com.mx.welvilor.utils.UserUtils
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R

/**
 * 用户主页分享--别人
 */
class UserActionProvider(
    private val publisherId: String?,
    private val isFollower: Boolean?,
    private val isBlocked: Boolean?
) : DefaultActionProvider(true) {
    override fun getPrimaryItems(): ArrayList<ActionItem>? {
        // Viewing your own profile returns null; with nobody logged in the current id is null, so
        // a null publisherId also returns null.
        if (TextUtils.equals(publisherId, UserManager.getUserInfo()?.id)) {
            return null
        }
        val actions = ArrayList<ActionItem>()
        actions.add(
            ActionItem(
                12,
                R.drawable.ic_share_more_report,
                R.string.share_more_report
            )
        )
        // Report always comes first. Block or unblock and remove-follower appear only for a
        // logged-in user who is neither blocked nor reported; for example, isBlocked true and
        // isFollower true gives 12, 17, 13.
        if (UserManager.isLogin() && !UserUtils.isUserBlocked() && !UserUtils.isUserReported()) {
            //屏蔽
            if (isBlocked == true) {
                actions.add(
                    ActionItem(
                        17,
                        R.drawable.ic_share_more_block,
                        R.string.share_more_unblock
                    )
                )
            } else {
                actions.add(
                    ActionItem(
                        16,
                        R.drawable.ic_share_more_block,
                        R.string.share_more_block
                    )
                )
            }
            //移除粉丝
            if (isFollower == true) {
                actions.add(
                    ActionItem(
                        13,
                        R.drawable.ic_share_more_delete,
                        R.string.share_more_remove_follower
                    )
                )
            }
        }
        return actions
    }
}
