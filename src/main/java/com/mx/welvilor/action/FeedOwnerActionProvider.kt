/*
 * Builds sheet entries for a feed item in the same way as FeedActionProvider, but also varies the
 * primary list by the integer fromType. Non-owners of private items get only report. Otherwise the
 * list can hold pin or unpin, save, not-interested, delete, editor, permissions and report, added
 * in that order. The secondary share list matches FeedActionProvider's and is null for private
 * items.
 */
package com.mx.welvilor.action

import android.text.TextUtils
import com.mx.welvilor.module.FeedItem
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R

class FeedOwnerActionProvider(
    private val feedItem: FeedItem?,
    private val fromType: Int
) : ActionSource {
    private val isOwner: Boolean
        get() {
            val user = UserManager.getUserInfo()
            return user != null && TextUtils.equals(user.id, feedItem?.publisher?.id)
        }

    override fun getPrimaryItems(): ArrayList<ActionItem>? {
        if (feedItem == null) {
            return null
        }
        val isOwner = isOwner
        val actions = ArrayList<ActionItem>()
        if (!isOwner && (feedItem.viewPrivacy != 0 ||
                    feedItem.publisher?.isPrivateAccount == true)
        ) {
            actions.add(
                ActionItem(12, R.drawable.ic_share_more_report, R.string.share_more_report)
            )
        } else {
            // Delete and permissions need the viewer to own the item and fromType to be 3, 5, 6 or
            // 23. For example, an owner with fromType 23 gets 6, 8, 9, 11, and with fromType 1
            // gets 6, 7, 9.
            val showDelete = isOwner && (fromType == 5 ||
                    fromType == 23 ||
                    fromType == 3 ||
                    fromType == 6)
            // doEditor goes as the fourth argument to both the save entry and the editor entry; it
            // is true for owners or when downloadVideos is 1.
            var doEditor = feedItem.publisher?.downloadVideos == 1 || isOwner
            // Pin state shows only to owners on fromType 5: entry 14 when pin is anything but 1,
            // otherwise 15, and it sits first in the list.
            if (isOwner && fromType == 5) {
                //pin功能
                if (feedItem.pin != 1) {//未置顶
                    actions.add(
                        ActionItem(14, R.drawable.ic_share_more_pin, R.string.share_more_pin)
                    )
                } else {
                    actions.add(
                        ActionItem(15, R.drawable.ic_share_more_unpin, R.string.share_more_unpin)
                    )
                }
            }

            actions.add(
                ActionItem(6, R.drawable.ic_share_more_save, R.string.share_more_save, doEditor)
            )
            // Entry 7 depends on fromType alone, so owners and non-owners both get it.
            if (fromType == 1) {
                actions.add(ActionItem(7, R.drawable.ic_not_interested, R.string.share_not_interested))
            }
            if (showDelete) {
                actions.add(
                    ActionItem(8, R.drawable.ic_share_more_delete, R.string.share_more_delete)
                )
            }
            actions.add(
                ActionItem(
                    9,
                    R.drawable.ic_share_more_gif_editor,
                    R.string.share_more_gif_editor,
                    doEditor
                )
            )
            if (showDelete) {
                actions.add(
                    ActionItem(
                        11,
                        R.drawable.ic_share_more_permissions,
                        R.string.share_more_permissions
                    )
                )
            }
            // Owners never get report, so an owner on a fromType outside the delete set, such as
            // 2, sees only 6 and 9.
            if (!isOwner) {
                actions.add(
                    ActionItem(12, R.drawable.ic_share_more_report, R.string.share_more_report)
                )
            }
        }
        return actions
    }

    override fun getSecondaryItems(): ArrayList<ActionItem>? {
        // Uses the same test as the report-only branch, but it also applies to owners: an owner's
        // private item has no share row.
        if (feedItem == null ||
            feedItem.viewPrivacy != 0 ||
            feedItem.publisher?.isPrivateAccount == true
        ) {
            return null
        }
        return ArrayList<ActionItem>().apply {
            val doShare = feedItem.publisher?.downloadVideos == 1 || isOwner
            add(
                ActionItem(
                    1,
                    R.drawable.ic_share_more_whatsapp,
                    R.string.share_more_whatsapp,
                    doShare
                )
            )
            add(
                ActionItem(
                    2,
                    R.drawable.ic_share_more_facebook,
                    R.string.share_more_facebook,
                    doShare
                )
            )
            add(
                ActionItem(
                    3,
                    R.drawable.ic_share_more_messenger,
                    R.string.share_more_messenger,
                    doShare
                )
            )
            add(
                ActionItem(
                    5,
                    R.drawable.ic_share_more_copy_link,
                    R.string.share_more_copy_link
                )
            )
            add(ActionItem(4, R.drawable.ic_share_more_more, R.string.share_more_more, doShare))
        }
    }
}
