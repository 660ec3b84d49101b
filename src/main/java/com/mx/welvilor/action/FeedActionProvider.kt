/*
 * Chooses sheet entries for a feed item from who is viewing it and how visible it is. Both methods
 * read isOwner, which compares the logged-in user's id with the publisher's id on each access. A
 * null feedItem gives null from both methods. A private item or a private publisher account drops
 * the share row, and non-owners then see only report.
 */
package com.mx.welvilor.action

import android.text.TextUtils
import com.mx.welvilor.module.FeedItem
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R

class FeedActionProvider(private val feedItem: FeedItem?) : ActionSource {
    /**
     * False with no logged-in user; TextUtils.equals counts two nulls as equal, so a user with a
     * null id matches a feed item with no publisher id.
     */
    private val isOwner: Boolean
        get() {
            val user = UserManager.getUserInfo()
            return user != null && TextUtils.equals(user.id, feedItem?.publisher?.id)
        }

    override fun getPrimaryItems(): ArrayList<ActionItem>? {
        if(feedItem == null) {
            return null
        }
        val isOwner = isOwner
        val actions = ArrayList<ActionItem>()
        // Example: a non-owner viewing an item with viewPrivacy 1 gets only entry 12, while the
        // owner of that item reaches the else branch and gets entry 9 without 12.
        if (!isOwner && (feedItem.viewPrivacy != 0 ||
                feedItem.publisher?.isPrivateAccount == true)
        ) {
            actions.add(
                ActionItem(12, R.drawable.ic_share_more_report, R.string.share_more_report)
            )
        } else {
            val doEditor = feedItem.publisher?.downloadVideos == 1 || isOwner
            actions.add(
                ActionItem(
                    9, R.drawable.ic_share_more_gif_editor, R.string.share_more_gif_editor, doEditor
                )
            )
            if (!isOwner) {
                actions.add(
                    ActionItem(12, R.drawable.ic_share_more_report, R.string.share_more_report)
                )
            }
        }
        return actions
    }

    override fun getSecondaryItems(): ArrayList<ActionItem>? {
        if(feedItem == null ||
            feedItem.viewPrivacy != 0 ||
            feedItem.publisher?.isPrivateAccount == true) {
            return null
        }
        return ArrayList<ActionItem>().apply {
            // doShare is true when downloadVideos equals 1 or the viewer owns the item; copy-link
            // entry 5 is built without it.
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
