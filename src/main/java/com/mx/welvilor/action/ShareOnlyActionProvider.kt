/*
 * Offers share entries only: the secondary list holds ids 1, 2, 3, 5 and 4 in that order, with no
 * item or user checks.
 */
package com.mx.welvilor.action

import com.next.innovation.takatak.lite.R

class ShareOnlyActionProvider : ActionSource {
    override fun getSecondaryItems(): ArrayList<ActionItem>? {
        return ArrayList<ActionItem>().apply {
            add(
                    ActionItem(1, R.drawable.ic_share_more_whatsapp,
                            R.string.share_more_whatsapp)
            )
            add(
                    ActionItem(2, R.drawable.ic_share_more_facebook,
                            R.string.share_more_facebook)
            )
            add(
                    ActionItem(3, R.drawable.ic_share_more_messenger,
                            R.string.share_more_messenger)
            )
            add(
                    ActionItem(5, R.drawable.ic_share_more_copy_link,
                            R.string.share_more_copy_link)
            )
            add(ActionItem(4, R.drawable.ic_share_more_more, R.string.share_more_more))
        }
    }

    /**
     * Returns null rather than an empty list, unlike DefaultActionProvider without showReport.
     */
    override fun getPrimaryItems(): ArrayList<ActionItem>? {
        return null
    }
}
