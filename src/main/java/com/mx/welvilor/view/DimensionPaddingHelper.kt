/*
 * Builds SpacingItemDecoration instances for RecyclerView lists, each with a fixed set of eight
 * spacing values. Three of them read pixel sizes from the given Context's dimension resources, and
 * createDefaultPadding derives its values from a 4dp conversion.
 */
package com.mx.welvilor.view

import android.content.Context
import com.next.innovation.takatak.lite.R
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SpacingItemDecoration

object DimensionPaddingHelper {

    /**
     * getDimensionPixelSize converts the dimension to a whole number of pixels.
     */
    fun getPixelSize(context: Context, dimenId: Int): Int {
        return context.resources.getDimensionPixelSize(dimenId)
    }

    fun createBannerPadding(context: Context): SpacingItemDecoration {
        val top = getPixelSize(context, R.dimen.dp7)
        val horizontal = getPixelSize(context, R.dimen.dp16)

        return SpacingItemDecoration(0, 0, top, 0, horizontal, 0, horizontal, 0)
    }

    fun createTextPadding(context: Context): SpacingItemDecoration {
        val bottom = getPixelSize(context, R.dimen.dp4)
        val verticalMarginPx = getPixelSize(context, R.dimen.dp16)
        return SpacingItemDecoration(0, 0, 0, bottom, 0, 0, 0, verticalMarginPx)
    }

    fun createTopPadding(context: Context): SpacingItemDecoration {
        val top = getPixelSize(context, R.dimen.dp8)
        return SpacingItemDecoration(0, top, 0, 0, 0, 0, 0, 0)
    }

    fun createDefaultPadding(): SpacingItemDecoration {
        val defaultSpacing = ScreenUtils2.dpToPx(4f)
        // Shifting right by two divides by four and drops any remainder. For example, 4dp
        // converted to 10px gives 2px.
        val quarterSpacing = defaultSpacing shr 2  // = 1dp
        return SpacingItemDecoration(
            quarterSpacing,
            quarterSpacing,
            quarterSpacing,
            quarterSpacing,
            defaultSpacing,
            0,
            defaultSpacing,
            0
        )
    }
}
