/*
 * Turns a view click into an item-click command carrying the stored position and the constant 19,
 * then fires it.
 */
package com.mx.welvilor.binder

import android.view.View
import com.mx.welvilor.fragment.BaseFeedListFragment

internal class FeedClickListener(val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        BaseFeedListFragment.ItemClickCommand(
            position,
            19
        ).onEvent()
    }

}
