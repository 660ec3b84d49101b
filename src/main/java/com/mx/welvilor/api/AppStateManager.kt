/*
 * Sends a follow or unfollow for a publisher from any screen and then keeps the app in step with
 * the server's answer. ProfileRouter.follow and instance.route both forward to instance.follow.
 * That method drops the call when the publisher is null or the activity is not alive, and sends a
 * logged-out user to login instead. Otherwise it tells the analytics listener about a new follow
 * and posts the change through FollowRequests. On success, the same PublisherBean is updated in
 * place, any server toast is shown, PublisherEvent2 is published, and only then is the caller's
 * FollowListener called.
 */
package com.mx.welvilor.api

import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.mx.welvilor.BaseApp
import com.mx.welvilor.LoginHelper
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fcm.AnalyticsTracker
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.FollowResult
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.ScreenUtils2
import com.torvitec.login.open.UserManager

/**
 * Follow and unfollow of a publisher from any screen: asks a logged-out user to log in first,
 * posts the change to v2/userprofile/follow, then keeps the publisher bean, the screens showing it
 * (PublisherEvent2) and the caller's listener in step with the server's answer.
 */
class AppStateManager {

    /**
     * Called after the bean already holds the server's follow state and adjusted follower count,
     * so an implementer can read either the bean or the raw result.
     */
    fun interface FollowListener {
        fun updateFollowState(publisher: PublisherBean, result: FollowResult)
    }

    /**
     * Called only for a new follow, before the request is sent, never for an unfollow; source
     * carries the caller's fromType.
     */
    interface EventListener {
        fun onFollow(videoId: String?, publisher: PublisherBean?, source: Int)
    }

    object ProfileRouter {
        fun follow(activity: Activity?, fragmentManager: FragmentManager?, fromType: Int, itemId: String?,
                   publisher: PublisherBean?, fromStack: FromStack?, listener: FollowListener?) {
            instance.follow(activity, fragmentManager, fromType, itemId, publisher, fromStack, listener)
        }

        /**
         * Opens the publisher's profile page.
         */
        fun openProfile(activity: Activity?, pageName: String?, fromType: Int, itemId: String?,
                        publisher: PublisherBean?, fromStack: FromStack?, listener: FollowListener?) {
            // A null publisher or dead activity makes this a no-op; the activity!! below relies on
            // isActivityAlive returning false for a null activity.
            if (publisher == null || !ScreenUtils2.isActivityAlive(activity)) {
                return
            }
            PublisherActivity.start(activity!!, publisher.id, publisher.avatar, publisher.name, fromStack)
        }
    }

    companion object instance {
        /**
         * Fetched once, when the companion is first used, from the AnalyticsTracker singleton.
         */
        private val eventListener: EventListener = AnalyticsTracker.getInstance()

        fun route(activity: Activity?, fragmentManager: FragmentManager?, fromType: Int, itemId: String?,
                  publisher: PublisherBean?, fromStack: FromStack?, listener: FollowListener?) {
            follow(activity, fragmentManager, fromType, itemId, publisher, fromStack, listener)
        }

        /**
         * Follows a publisher not followed (followState 0), else unfollows (or withdraws the
         * request). itemId is the video the click came from, if any.
         */
        fun follow(activity: Activity?, fragmentManager: FragmentManager?, fromType: Int, itemId: String?,
                   publisher: PublisherBean?, fromStack: FromStack?, listener: FollowListener?) {
            // The activity!! further down, on this path and in login, relies on this guard.
            if (publisher == null || !ScreenUtils2.isActivityAlive(activity)) {
                return
            }
            if (!UserManager.isLogin()) {
                // Login needs a FragmentManager: the one given, else the activity's support
                // manager. If the activity is not a FragmentActivity and none was given, the tap
                // is dropped without showing login.
                val fm = fragmentManager ?: (activity as? FragmentActivity)?.supportFragmentManager ?: return
                // This call returns without sending the follow request.
                LoginHelper.startLogin(activity, fm, "login", fromType, "followClick", null, fromStack)
                return
            }
            // Any non-zero followState counts as following, so the request sends -1 (unfollow or
            // withdraw a request). Only 0 sends 1; e.g. followState 2 (requested) sends -1.
            val following = publisher.followState != 0
            if (!following) {
                eventListener.onFollow(itemId, publisher, fromType)
            }
            FollowRequests.follow(false, publisher.id, "follow", if (following) -1 else 1,
                object : HttpClient.ResultCallback<FollowResult?> {
                    // The parsed value is passed through unchanged to onSuccess.
                    override fun processResult(value: FollowResult?): FollowResult? = value

                    override fun onSuccess(data: FollowResult?) {
                        // A null body leaves the bean untouched and notifies no one.
                        val result = data ?: return
                        // Only state 1 counts here, so the follower count moves only on a real
                        // follow or unfollow. Example with count 10: 0→1 gives 11, 1→0 gives 9,
                        // 2→0 or 0→2 leaves 10. The > 0 check keeps the count from going below
                        // zero.
                        val wasFollowing = publisher.followState == 1
                        publisher.followState = result.isFollow
                        if (result.isFollow == 1 && !wasFollowing) {
                            publisher.followerCount++
                        } else if (result.isFollow != 1 && wasFollowing && publisher.followerCount > 0) {
                            publisher.followerCount--
                        }
                        if (!TextUtils.isEmpty(result.toastMsg)) {
                            // The application context lets the toast show even if the calling
                            // activity has closed since the tap.
                            Toast.makeText(BaseApp.getAppContext(), result.toastMsg, Toast.LENGTH_SHORT).show()
                        }
                        // Published after the bean is updated, so other screens showing this
                        // publisher read the new state and count; the caller's listener runs last.
                        PublisherEvent2.publish(publisher)
                        listener?.updateFollowState(publisher, result)
                    }

                    // A failed request changes nothing: the bean, other screens and the listener
                    // all stay as before the tap.
                    override fun onError(statusCode: Int, message: String?) {
                    }
                })
        }
    }
}
