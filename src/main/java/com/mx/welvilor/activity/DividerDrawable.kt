/*
 * A color drawable that reports a fixed intrinsic width of 4 dp, converted to pixels.
 */
package com.mx.welvilor.activity

import android.graphics.drawable.ColorDrawable
import com.mx.welvilor.utils.ScreenUtils2

class DividerDrawable : ColorDrawable() {

    override fun getIntrinsicWidth(): Int {
        return ScreenUtils2.dpToPx(4f)
    }
}
