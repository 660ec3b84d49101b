/*
 * Transforms VerticalViewPager pages by their offset from the current page. Nearer pages are drawn
 * on top, are larger and are more opaque, and each page is shifted along Y in proportion to its
 * offset.
 */
package com.mx.welvilor.view

import android.view.View
import androidx.core.view.ViewCompat
import com.mx.welvilor.utils.ScreenUtils2
import kotlin.math.abs

class SliderTransformer : VerticalViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // A NaN offset leaves the page as it is.
        if (position.isNaN()) {
            return
        }
        // Elevation falls by one pixel per page of offset from a base of 2dp, so the centered page
        // stacks above its neighbours.
        ViewCompat.setTranslationZ(page, -abs(position) + ScreenUtils2.dpToPx(2f))
        val relScale: Float = abs(position)
        val scaleFactor = 0.15f
        // At offset 1 the scale is 0.85 and alpha is 0.5; at offset 0 both are 1.
        val scale = 1 - scaleFactor * relScale
        val alpha = 1 - 0.5f * relScale

        when {
            position <= -2 -> {
                // The shift is height / 1.15 per unit of offset, against its sign: a 1150-pixel
                // page at offset -2 moves down by 2000.
                page.translationY = -(page.height / 1.15f) * position
                page.scaleX = 1f
                page.scaleY = 1f
                page.alpha = position + 1
            }
            position < 2 -> {
                page.scaleX = scale
                page.scaleY = scale
                page.translationY = -(page.height / 1.15f) * position
                page.alpha = alpha
            }
            else -> {
                page.translationY = -(page.height / 1.15f) * position
                page.scaleX = 1f
                page.scaleY = 1f
                page.alpha = 1 - position
            }
        }
    }

    companion object
}
