/*
 * The twin of the follower listener, run on a tap on the following count. It opens
 * FollowingActivity at tab 1 with the same checks and arguments.
 */
package com.mx.welvilor.activity

import com.mx.welvilor.activity.PublisherParentFragment.PublisherInfoCallback
import android.view.View
import com.mx.welvilor.module.PublisherBean

class FollowingClickListener(private val callback: PublisherInfoCallback, private val bean: PublisherBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A blocked publisher ignores the tap entirely.
        if (bean.blocked != 0) {
            return
        }
        // Public accounts always pass here; private ones pass only when followState is 1.
        if (!bean.isPrivateAccount || bean.followState == 1) {
            val pid = callback.publisherId
            // A null or empty id, or disabled set to 1, skips the launch.
            if (!pid.isNullOrEmpty() && bean.disabled != 1) {
                // Tab index 1 opens the following list
                FollowingActivity
                    .start(
                        callback.fragment.activity!!,
                        pid,
                        callback.fragment.publisherName ?: bean.name,
                        1,
                        bean.followerCount,
                        bean.followingCount,
                        callback.fragment.fromStack
                    )
            }
        }
    }
}
