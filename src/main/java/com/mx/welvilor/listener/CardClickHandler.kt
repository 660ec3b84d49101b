/*
 * Handles clicks on feed cards. A FeedCard of type c_hashtag logs a hashtag click with its
 * sponsored flag and opens HashtagActivity, while other cards are ignored. Item clicks go to
 * BeanClickRouter with this handler's fixed position and fromStack.
 */
package com.mx.welvilor.listener

import android.app.Activity
import com.mx.welvilor.activity.HashtagActivity
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.BaseBean
import com.mx.welvilor.module.FeedCard
import com.mx.welvilor.utils.BeanClickRouter
import com.mx.welvilor.utils.WelvilorAnalyticsLogger

class CardClickHandler(
    private val activity: Activity,
    private val position: Int,
    private val fromStack: FromStack?
) {

    fun onCardClick(card: BaseBean) {
        when (card) {
            is FeedCard -> when (card.type) {
                "c_hashtag" -> {
                    WelvilorAnalyticsLogger.logHashTagClicked(card.id, card.attach?.isSponsored)
                    HashtagActivity.start(activity, card.id, fromStack)
                }
            }
        }
    }

    fun onItemClick(card: BaseBean, item: BaseBean, index: Int) {
        BeanClickRouter.routeClick(activity, card, item, index, position, fromStack)
    }
}
