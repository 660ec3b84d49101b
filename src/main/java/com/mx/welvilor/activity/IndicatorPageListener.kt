package com.mx.welvilor.activity

import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.FragmentContainerHelper

// Forwards page changes of the pager to the indicator
class IndicatorPageListener(private val indicator: FragmentContainerHelper) : ViewPager.SimpleOnPageChangeListener() {
    /**
     * The position is passed on unchanged, so pager and indicator indexes must match.
     */
    override fun onPageSelected(position: Int) {
        indicator.handlePageSelected(position)
    }
}
