package com.mx.welvilor.utils

import android.app.Activity
import com.mx.welvilor.BaseApp
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.AppStateManager
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.PublisherBean

/**
 * Follow clicks on suggested people, and the spacing and de-duplication of the recommend pop.
 */
object SuggestUtils {

    private const val KEY_POP_SUGGEST_LAST_TIME = "key_pop_suggest_last_time"
    private const val KEY_POP_SUGGEST_DATAS = "key_pop_suggest_datas"

    /**
     * Follows or unfollows the publisher (pageId is the page's from type); once the server answers,
     * every publisher entry of the list (lists also hold other rows) for the same publisher takes the new follow state. block runs at the
     * click.
     */
    fun clickFollow(pageId: Int, activity: Activity, list: List<*>?, publisherBean: PublisherBean?,
                    fromStack: FromStack?, block: () -> Unit) {
        if (publisherBean == null) {
            return
        }
        AppStateManager.follow(activity, null, pageId, null, publisherBean, fromStack) { publisher, result ->
            list?.filterIsInstance<PublisherBean>()?.filter { it !== publisher && it.id == publisher.id }?.forEach { it.followState = result.isFollow }
        }
        block()
    }

    /**
     * True once the popups interval has passed since the last recommend pop.
     */
    fun canShowPopSuggest(): Boolean {
        return RelativeTimeUtils.isIntervalExpired(BaseApp.getAppContext(), KEY_POP_SUGGEST_LAST_TIME,
            duration = AppConfig.getPopupsTimeInterval())
    }

    /**
     * Records the ids of the pop just shown and when it was shown.
     */
    fun savePopDatas(popDatas: List<String>?) {
        SharedPrefUtils.putString(BaseApp.getAppContext(), KEY_POP_SUGGEST_DATAS, popDatas?.joinToString(",") ?: "")
        RelativeTimeUtils.saveCheckTime(BaseApp.getAppContext(), KEY_POP_SUGGEST_LAST_TIME)
    }

    /**
     * True when the ids are those of the last pop shown, in the same order.
     */
    fun samePopDatas(popDatas: List<String>): Boolean {
        return SharedPrefUtils.getString(BaseApp.getAppContext(), KEY_POP_SUGGEST_DATAS, "") == popDatas.joinToString(",")
    }
}
