package com.mx.welvilor.tracking

import android.app.Activity
import com.mx.welvilor.analytics.AnalyticsEvent
import com.mx.welvilor.module.FeedItem

/** Reports a feed item that the detail pager brings on screen, once per item while the app runs. */
class ExposureTracker {
    companion object {
        private val exposedIds = HashSet<String>()

        fun track(activity: Activity?, item: FeedItem?) {
            val id = item?.id ?: return
            if (activity == null || !exposedIds.add(id)) return
            AnalyticsEvent.create("itemExposed")
                .withParam("itemID", id)
                .withParam("page", activity.javaClass.simpleName)
                .send()
        }
    }
}
