package com.mx.welvilor.listener

import com.mx.welvilor.module.PublisherBean

interface FollowItemClickListener {
    /**
     * The row itself was tapped: opens the publisher.
     */
    fun clickItem(publisherBean: PublisherBean, position: Int)

    /**
     * The follow button of the row was tapped.
     */
    fun clickFollow(publisherBean: PublisherBean?, position: Int)
}
