/*
 * Sends follow and follow-list requests to the profile service. follow signs each call with an MD5
 * of the item id and the current time, picks either the check endpoint or the follow endpoint, and
 * posts the parameters as JSON. fetchFollowList pages through a follow list using one cursor held
 * by this singleton, and FollowListCallback updates that cursor from every successful response.
 */
package com.mx.welvilor.api

import android.net.Uri
import com.mx.welvilor.module.FollowListBean
import com.mx.welvilor.module.FollowResult
import com.mx.welvilor.utils.ApiUrls
import com.mx.welvilor.utils.Md5Utils

object FollowRequests {

    /**
     * One paging cursor shared by every fetchFollowList call, whatever the user id or ftype.
     */
    private var loadNext: String? = null

    fun follow(check: Boolean, itemId: String, action: String, change: Int, callback: HttpClient.ResultCallback<FollowResult?>) {
        val params = HashMap<String, Any>()
        params["id"] = itemId
        params["action"] = action
        params["change"] = change
        val curTime = System.currentTimeMillis().toString()
        // The same curTime string goes into the signature and into the cur_time parameter, so the
        // two must always match.
        val sign = Md5Utils.md5("mx" + itemId + curTime + "short")
        val checkUrl = ApiUrls.BASE_URL + "v2/userprofile/follow/check"

        val followUrl = ApiUrls.BASE_URL + "v2/userprofile/follow"
        val url = if (check) checkUrl else followUrl
        val build = Uri.parse(url).buildUpon().apply {
            appendQueryParameter("cur_time", curTime)
            appendQueryParameter("sign", sign)
        }.build()

        HttpClient.postJsonObject(build.toString(), params, FollowResult::class.java, callback)
    }

    /**
     * Stores the response's next before passing the result on. A null bean clears the cursor, so
     * later load-more calls return null without a request.
     */
    class FollowListCallback(private val callback: BaseResultHandler<FollowListBean?>) :
        BaseResultHandler<FollowListBean?>() {
        override fun onSuccess(t: FollowListBean?) {
            setLoadNext(t?.next)
            callback.onSuccess(t)
        }

        override fun onError(code: Int, message: String?) {
            callback.onError(code, message)
        }
    }

    fun fetchFollowList(loadMore: Boolean, userId: String, ftype: String, callback: BaseResultHandler<FollowListBean?>) {
        // A load-more with no cursor reports null and sends no request. A refresh resets the
        // cursor to empty, which is also what makes the non-null assertion below hold.
        if (loadMore) {
            if (loadNext.isNullOrEmpty()) {
                callback.onSuccess(null)
                return
            }
        } else {
            // 更新数据，则进行初始化动作
            loadNext = ""
        }
        val url = ApiUrls.BASE_URL + "v2/userprofile/follow"
        val params = HashMap<String, String>()
        params["uid"] = userId
        params["size"] = "15"
        params["ftype"] = ftype
        params["next"] = loadNext!!
        HttpClient.getWithParams(url, params, FollowListBean::class.java, FollowListCallback(callback))
    }

    fun setLoadNext(next: String?) {
        FollowRequests.loadNext = next
    }
}
