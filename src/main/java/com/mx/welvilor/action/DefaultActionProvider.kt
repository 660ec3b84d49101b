/*
 * Supplies a fixed share row and, only when showReport is set, a single report entry, for a sheet
 * that reads its primary and secondary lists through ActionSource.
 */
package com.mx.welvilor.action

import com.next.innovation.takatak.lite.R

open class DefaultActionProvider(private val showReport: Boolean = false) : ActionSource {

    /**
     * Builds a new list on each call, in the order ids 1, 3, 5, 4, so the entry with the
     * share_more_more label always comes last.
     */
    override fun getSecondaryItems(): ArrayList<ActionItem>? {
        return ArrayList<ActionItem>().apply {
            add(
                    ActionItem(
                            1,
                            R.drawable.ic_share_more_whatsapp,
                            R.string.share_more_whatsapp
                    )
            )
            add(
                    ActionItem(
                            3,
                            R.drawable.ic_share_more_messenger,
                            R.string.share_more_messenger
                    )
            )
            add(
                    ActionItem(
                            5,
                            R.drawable.ic_share_more_copy_link,
                            R.string.share_more_copy_link
                    )
            )
            add(ActionItem(4, R.drawable.ic_share_more_more, R.string.share_more_more))
        }
    }

    override fun getPrimaryItems(): ArrayList<ActionItem>? {
        return ArrayList<ActionItem>().apply {
            // With showReport false the primary list is empty rather than null, unlike
            // ShareOnlyActionProvider, which returns null.
            if (showReport) {
                add(
                        ActionItem(
                                12,
                                R.drawable.ic_share_more_report,
                                R.string.share_more_report
                        )
                )
            }
        }
    }
}
