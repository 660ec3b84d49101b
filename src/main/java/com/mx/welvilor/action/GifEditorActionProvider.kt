/*
 * Provides fixed entries with no item or user checks: editor entry 9 is the only primary entry,
 * and share ids 1, 2, 3, 4 make up the secondary list.
 */
package com.mx.welvilor.action

import com.next.innovation.takatak.lite.R

class GifEditorActionProvider : ActionSource {
    override fun getPrimaryItems(): ArrayList<ActionItem>? {
        return ArrayList<ActionItem>().apply {
            add(ActionItem(9, R.drawable.ic_share_more_gif_editor, R.string.share_more_gif_editor))
        }
    }

    override fun getSecondaryItems(): ArrayList<ActionItem>? {
        // Unlike the other providers this list has no copy-link entry 5, and no entry passes a
        // fourth argument, so each takes whatever ActionItem gives when it is omitted.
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
                    2,
                    R.drawable.ic_share_more_facebook,
                    R.string.share_more_facebook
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
                    4,
                    R.drawable.ic_share_more_more,
                    R.string.share_more_more
                )
            )
        }
    }
}
