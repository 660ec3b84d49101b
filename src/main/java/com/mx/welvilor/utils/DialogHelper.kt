/*
 * Decides whether to show a popup of recommended publishers or a popup asking for contacts access,
 * and checks each one against activity liveness, login, timing rules and which popups are marked
 * as showing. showRecommendPops first shows data cached from an earlier response. Otherwise it
 * requests suggestions through WelvilorApi and lets RecommendRequestCallback finish the decision.
 * The object keeps shared state: a flag against overlapping requests, a deferred title and list,
 * and popList, which is maintained through addPopDialog and removePopDialog. The contact popups
 * ask the given fragment for READ_CONTACTS when their action runs.
 */
package com.mx.welvilor.utils

import android.Manifest
import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.dialog.ContactPopsDialogFragment
import com.mx.welvilor.dialog.RecommendPopsDialogFragment
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.FollowItemClickListener
import com.mx.welvilor.module.LocationSuggestBean
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.module.SuggestContactBean
import com.torvitec.login.open.UserManager

object DialogHelper {

    const val CONTACT_POP = "contact_pop"
    const val RECOMMEND_POP = "recommend_pop"
    private const val TAG = "DialogHelper"

    /**
     * Set just before the API call and cleared on every exit of both callback methods, so a second
     * call while a request is pending returns null instead of starting another request.
     */
    private var recommendRequesting = false
    private var recommendTitle: String? = ""
    /**
     * Holds a response that was kept back because the contact popup was showing. A non-empty list
     * makes the next showRecommendPops display it without a network call.
     */
    private var recommendData: ArrayList<SuggestContactBean>? = ArrayList()
    /**
     * This is a list, not a set, so a tag added twice needs two removals before isExistPopDialog
     * returns false.
     */
    private val popList = ArrayList<String>()

    /**
     * block receives the shown dialog, or null on every path that shows nothing. On the request
     * path it runs later, from the callback, after this method has returned.
     */
    fun showRecommendPops(
        activity: Activity?,
        fragmentManager: FragmentManager,
        fromStack: FromStack,
        source: String?,
        block: (RecommendPopsDialogFragment?) -> Unit
    ) {
        if (recommendRequesting || isExistPopDialog(
                RECOMMEND_POP
            ) || !ScreenUtils2.isActivityAlive(activity)
        ) {
            Logger.debug(
                TAG,
                "recommend Pop recommendRequesting ... or recommend pop showing or activity is destroy"
            )
            block.invoke(null)
            return
        }

        // The cache branch comes before the login, timing and contact-popup checks below, so
        // cached data is shown even when those checks would now fail.
        if (recommendData?.isNotEmpty() == true) {
            val popDatas = recommendData?.map { it.id }
            val tempTitle = recommendTitle
            // The list is copied before the clear on the next line, so the dialog and its follow
            // clicks keep the entries once the shared list is emptied.
            val tempData = ArrayList<SuggestContactBean>(recommendData!!)
            recommendData?.clear()
            recommendTitle = ""
            Logger.debug(
                TAG,
                "recommend Pop last request cached $tempTitle , $popDatas"
            )
            displayRecommendPopsDialog(
                tempTitle,
                tempData,
                activity,
                fragmentManager,
                fromStack,
                source,
                popDatas,
                block
            ) //show dialog
            return
        }

        if (!UserManager.isLogin() || !SuggestUtils.canShowPopSuggest()
            || isExistPopDialog(CONTACT_POP)
        ) {
            Logger.debug(
                TAG,
                "recommend Pop no login Or no time up Or contact pop showing"
            )
            block.invoke(null)
            return
        }

        recommendRequesting = true
        WelvilorApi.getLocationSuggest(
            RecommendRequestCallback(
                activity,
                block,
                fragmentManager,
                fromStack,
                source
            )
        )
    }

    /**
     * Builds and shows the dialog, then records the shown ids with SuggestUtils.savePopDatas, and
     * only then hands the dialog to block.
     */
    private fun displayRecommendPopsDialog(
        title: String?, datas: ArrayList<SuggestContactBean>?, activity: Activity?,
        fragmentManager: FragmentManager, fromStack: FromStack, source: String?,
        popDatas: List<String>?, block: (RecommendPopsDialogFragment?) -> Unit
    ) {
        Logger.debug(
            TAG,
            "show recommend Pop"
        )
        val recommendPopsDialog = RecommendPopsDialogFragment.newInstance(title, datas,
            source,
            object : FollowItemClickListener {
                override fun clickFollow(publisherBean: PublisherBean?, position: Int) {
                    // The listener can fire long after this method returns, so activity liveness
                    // is checked again before the non-null assertion below.
                    if (!ScreenUtils2.isActivityAlive(activity)) {
                        return
                    }
                    SuggestUtils.clickFollow(
                        31,
                        activity!!, datas, publisherBean, fromStack
                    ) {}
                }

                override fun clickItem(
                    publisherBean: PublisherBean, position: Int
                ) {
                    if (!ScreenUtils2.isActivityAlive(activity)) {
                        return
                    }
                    PublisherActivity.start(
                        activity!!, publisherBean.id, publisherBean.avatar,
                        publisherBean.name, fromStack
                    )
                }
            })
        recommendPopsDialog.showDialog(fragmentManager)
        SuggestUtils.savePopDatas(popDatas)
        Logger.debug(
            TAG,
            "save the recommend datas and time to local"
        )
        block.invoke(recommendPopsDialog)
    }

    fun showContactPops(
        activity: Activity?,
        fragment: Fragment,
        fragmentManager: FragmentManager,
        source: String
    ): ContactPopsDialogFragment? {
        if (!ScreenUtils2.isActivityAlive(activity)) {
            Logger.debug(
                TAG,
                "contact Pop activity is destroy"
            )
            return null
        }

        if (PermissionUtils.hasPermission(activity, Manifest.permission.READ_CONTACTS)) {
            Logger.debug(
                TAG,
                "contact Pop has READ_CONTACTS permission"
            )
            return null
        }

        // The popup is skipped when the user is logged out, when ContactUtils.contactTimeUp is
        // false, or when ContactUtils.isFirstContactPopShow is true. Only a shown popup calls
        // saveContactTime.
        if (!UserManager.isLogin() || !ContactUtils.contactTimeUp() || ContactUtils.isFirstContactPopShow()) {
            Logger.debug(
                TAG,
                "contact Pop no login Or no time up Or contact pop is not first"
            )
            return null
        }

        Logger.debug(
            TAG,
            "show contact Pop"
        )
        // The action asks the passed fragment, not the activity, for READ_CONTACTS with request
        // code 2321, so the fragment's own permission-result callback receives the answer.
        val dialog = ContactPopsDialogFragment.create(source) {
            fragment.requestPermissions(
                arrayOf(Manifest.permission.READ_CONTACTS),
                2321
            )
        }
        dialog.showDialog(fragmentManager)
        ContactUtils.saveContactTime()
        return dialog
    }

    /**
     * Unlike showContactPops, this checks only activity liveness. It ignores the granted
     * permission, login and timing, and it records the first-popup time instead of
     * saveContactTime.
     */
    fun firstShowContactPops(
        activity: Activity?,
        fragment: Fragment,
        fragmentManager: FragmentManager,
        source: String?
    ): ContactPopsDialogFragment? {
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return null
        }
        Logger.debug(
            TAG,
            "show first contact Pop"
        )
        val dialog = ContactPopsDialogFragment.create(source) {
            fragment.requestPermissions(
                arrayOf(Manifest.permission.READ_CONTACTS),
                2321
            )
        }
        dialog.showDialog(fragmentManager)
        Logger.debug(
            TAG,
            "save contact Pop time and set first is true"
        )
        ContactUtils.recordFirstContactPopTime()
        return dialog
    }

    /**
     * ArrayList.add always returns true, so callers get true on every call.
     */
    fun addPopDialog(popTag: String): Boolean {
        return popList.add(popTag)
    }

    /**
     * Removes only the first matching tag and returns false when the tag is absent.
     */
    fun removePopDialog(popTag: String): Boolean {
        return popList.remove(popTag)
    }

    private fun isExistPopDialog(popTag: String): Boolean {
        return popList.contains(popTag)
    }

    /**
     * Carries the original call's arguments so the dialog can still be shown when the response
     * arrives. It reads and writes the shared fields of DialogHelper.
     */
    class RecommendRequestCallback(
        private val activity: Activity?,
        private val block: (RecommendPopsDialogFragment?) -> Unit,
        private val fragmentManager: FragmentManager,
        private val fromStack: FromStack,
        private val source: String?
    ) : BaseResultHandler<LocationSuggestBean>() {
        override fun onSuccess(data: LocationSuggestBean?) {
            // If the activity died while the request was pending, block still gets null here,
            // unlike in onError.
            if (!ScreenUtils2.isActivityAlive(activity)) {
                Logger.debug(
                    TAG,
                    "after friendPop activity is destroy"
                )
                recommendRequesting = false
                block.invoke(null)
                return
            }

            val recommendDatas = data?.itemList
            if (recommendDatas.isNullOrEmpty()) {
                Logger.debug(
                    TAG,
                    "recommend Pop datas is empty"
                )
                recommendRequesting = false
                block.invoke(null)
                return
            }

            val popDatas = recommendDatas.map { it.id }

            // Drops a response whose ids SuggestUtils.samePopDatas reports as matching, so the
            // same set of publishers is not offered twice in a row.
            if (SuggestUtils.samePopDatas(popDatas)) {
                Logger.debug(
                    TAG,
                    "recommend Pop datas same to last datas"
                )
                recommendRequesting = false
                block.invoke(null)
                return
            }

            // If the contact popup appeared while the request was pending, the response is stored
            // for the next showRecommendPops instead of stacking a second dialog on top.
            if (isExistPopDialog(CONTACT_POP)) {
                Logger.debug(
                    TAG,
                    "contact pop showing cache the recommend datas for next"
                )
                recommendTitle = data?.title
                recommendData = recommendDatas
                // the request is over, so the cached datas can be shown by the next call
                recommendRequesting = false
                block.invoke(null)
                return
            }

            displayRecommendPopsDialog(
                data?.title, recommendDatas, activity,
                fragmentManager, fromStack, source, popDatas, block
            )
            // The flag is cleared only after the dialog is shown and block has run, so
            // showRecommendPops calls made from inside block still see a request in progress.
            recommendRequesting = false
        }

        /**
         * block runs only when the activity is still alive, so a caller whose activity was
         * destroyed gets no callback on a network error.
         */
        override fun onError(code: Int, error: String?) {
            recommendRequesting = false
            if (ScreenUtils2.isActivityAlive(activity)) {
                Logger.debug(
                    TAG,
                    "recommend Pop network onFailed"
                )
                block.invoke(null)
            }
        }
    }

}
