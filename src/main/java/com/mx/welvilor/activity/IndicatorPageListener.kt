package com.mx.welvilor.activity

import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.a

// Forwards page changes of the pager to the indicator
class IndicatorPageListener(private val indicator: a) : ViewPager.n() {
    /**
     * The position is passed on unchanged, so pager and indicator indexes must match.
     */
    override fun b(position: Int) {
        indicator.a(position)
    }
}
