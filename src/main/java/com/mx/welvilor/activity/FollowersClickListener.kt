/*
 * On a tap on the follower count, opens FollowingActivity on its follower tab. It passes the
 * publisher id, the name, both counts and the fragment's source stack.
 */
package com.mx.welvilor.activity

import com.mx.welvilor.activity.PublisherParentFragment.PublisherInfoCallback
import android.view.View
import com.mx.welvilor.module.PublisherBean

class FollowersClickListener(private val callback: PublisherInfoCallback, private val bean: PublisherBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Any nonzero blocked value makes the tap do nothing.
        if (bean.blocked != 0) {
            return
        }
        // A private account opens only when followState is 1.
        if (!bean.isPrivateAccount || bean.followState == 1) {
            val pid = callback.publisherId
            // Both an id that is not empty and a publisher not marked disabled are needed. The
            // fragment's publisherName is used before the bean's name.
            if (!pid.isNullOrEmpty() && bean.disabled != 1) {
                // Tab index 0 opens the follower list
                FollowingActivity
                    .start(
                        callback.fragment.activity!!,
                        pid,
                        callback.fragment.publisherName ?: bean.name,
                        0,
                        bean.followerCount,
                        bean.followingCount,
                        callback.fragment.fromStack
                    )
            }
        }
    }
}
