/*
 * Styles one tab title of a pager indicator. The indicator calls onSelected and onDeselected as
 * the current page changes. The listener then switches the tv_text label inside iconTextView
 * between the white and white_a40 colors. Only for index 1 does it also change the iv_icon alpha,
 * 1.0 when selected and 0.4 when not. The enter and leave callbacks are empty, so the style
 * switches at once instead of fading.
 */
package com.mx.welvilor.activity

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.mx.welvilor.ResourceIds
import com.next.innovation.takatak.lite.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class TabStyleListener(private val iconTextView: View, private val context: Context) :
    CommonPagerTitleView.OnPagerTitleChangeListener {
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }

    // Dimmed look for a tab that is not selected
    override fun onDeselected(index: Int, totalCount: Int) {
        iconTextView.findViewById<AppCompatTextView>(ResourceIds.tv_text).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.white_a40
            )
        )
        // The icon is looked up only for index 1, so other tabs' views need no iv_icon.
        if (index == 1) {
            iconTextView.findViewById<AppCompatImageView>(ResourceIds.iv_icon).run {
                alpha = 0.4f
            }
        }

    }

    // Full-brightness look for the selected tab
    override fun onSelected(index: Int, totalCount: Int) {
        iconTextView.findViewById<AppCompatTextView>(ResourceIds.tv_text).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.white
            )
        )
        // Brings the icon back to full opacity to match the white label.
        if (index == 1) {
            iconTextView.findViewById<AppCompatImageView>(ResourceIds.iv_icon).run {
                alpha = 1.0f
            }
        }
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

}
