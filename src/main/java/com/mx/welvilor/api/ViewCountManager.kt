/*
 * Reports item counts to the server. A "view" action is buffered on the device instead of being
 * sent, while every other action goes straight to the update-count endpoint with a timestamp and
 * an MD5 signature. Viewed ids collect in memory and are posted in batches of 30, and uploadedIds
 * holds each batch until a post succeeds. A separate per-user count of trending views by new users
 * is capped at the configured award limit and stored under watchedCountKey. saveViewedIds writes
 * unsent ids to shared preferences, and recordViewedId loads them back when its in-memory set is
 * empty.
 */
package com.mx.welvilor.api

import android.os.Build
import com.mx.welvilor.BaseApp
import com.mx.welvilor.module.UpdateCountBean
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.Md5Utils
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.UserUtils
import com.torvitec.login.open.UserManager
import org.json.JSONArray
import org.json.JSONObject

object ViewCountManager {
    private val viewedIds = HashSet<String>()
    private val uploadedIds = HashSet<String>()
    private val watchEarnIds = HashSet<String>()
    /**
     * -1 means the count has not been read from preferences yet.
     */
    private var currentWatchEarnCount = -1

    val watchedCountKey: String
        get() {
            val user = UserManager.getUserInfo()
            val uid = user?.id ?: ""
            return "viewed_count_$uid"
        }

    fun updateCount(itemId: String, action: String, change: Int, callback: HttpClient.ResultCallback<UpdateCountBean>) {
        updateCountWithTab(itemId, action, change, null, callback)
    }

    fun updateCountWithTab(itemId: String, action: String, change: Int, tab: String?, callback: HttpClient.ResultCallback<UpdateCountBean>) {
        if ("view" == action) {
            recordViewedId(itemId)
            recordWatchEarnViewedCount(itemId, tab)
        } else {
            val params = HashMap<String, Any?>()
            params["id"] = itemId
            params["action"] = action
            params["change"] = change
            if (!tab.isNullOrEmpty()) {
                params["tab"] = tab
            }
            val timestamp = System.currentTimeMillis().toString()
            // The hash covers the item id and the same timestamp that goes with the request, so
            // the two must match.
            WelvilorApi.getUpdateCount(timestamp, Md5Utils.md5("mx$itemId$timestamp" + "short"), params, callback)
        }
    }

    private fun recordViewedId(id: String) {
        // Ids stored by saveViewedIds are merged back once and then removed from preferences, so
        // they are not loaded twice.
        if (viewedIds.isEmpty()) {
            val cached = SharedPrefUtils.getStringSet(BaseApp.getAppContext(), "viewed_ids", null)
            if (cached != null) {
                viewedIds.addAll(cached)
                SharedPrefUtils.remove(BaseApp.getAppContext(), "viewed_ids")
            }
        }
        viewedIds.add(id)
        // The ids move into uploadedIds before posting, and that set is cleared only on success.
        // Ids from a failed post are therefore sent again with the next batch.
        if (viewedIds.size >= 30) {
            uploadedIds.addAll(viewedIds)
            viewedIds.clear()

            // Both branches send the same {"viewed": [...]} body; below KITKAT the array is built
            // by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val params = HashMap<String, Any>()
                params["viewed"] = uploadedIds
                val jsonObject = JSONObject(params)
                WelvilorApi.postViewedFeeds(jsonObject.toString(), ViewedJsonCallback())
            } else {
                try {
                    val array = JSONArray()
                    for (feedId in uploadedIds) {
                        array.put(feedId)
                    }
                    
                    val jsonObject = JSONObject().put("viewed", array)
                    WelvilorApi.postViewedFeeds(jsonObject.toString(), ViewedArrayCallback())
                } catch (e: Exception) {
                    Logger.debug("CountManager", "report viewed exception", e)
                }
            }
        }
    }

    private fun recordWatchEarnViewedCount(id: String, tab: String?) {
        if ("trending" != tab || !UserUtils.isNewUser(UserManager.getUserInfo())) {
            Logger.debug("CountManager", "not a trending page or a new user, cancel record watch count!")
            return
        }
        
        val countLimit = AppConfig.getWatchVideoAwardTimes()
        // The stored count is read lazily. If nothing is stored, the count stays -1, so this call
        // records nothing and the next call reads preferences again.
        if (currentWatchEarnCount < 0) {
            currentWatchEarnCount = SharedPrefUtils.getInt(BaseApp.getAppContext(), watchedCountKey, -1)
            
            if (currentWatchEarnCount < 0 || currentWatchEarnCount == countLimit) {
                Logger.debug("CountManager", "local record count = $currentWatchEarnCount, countLimit=$countLimit")
                return
            }
        }
        
        val totalCount = currentWatchEarnCount + watchEarnIds.size
        Logger.debug("CountManager", "local record count = $currentWatchEarnCount, watched count=$totalCount, countLimit=$countLimit")
        
        // Example: limit 5, stored 3. Ids are added while 3 + size is below 5. At size 2 the total
        // equals 5, so one more id is added and 5 is stored. After that, totals above 5 add
        // nothing.
        if (totalCount < countLimit) {
            watchEarnIds.add(id)
        } else if (totalCount == countLimit) {
            watchEarnIds.add(id)
            SharedPrefUtils.putInt(BaseApp.getAppContext(), watchedCountKey, countLimit)
        }
    }

    fun saveViewedIds() {
        if (viewedIds.isEmpty()) return
        // The watch count is saved only when there are viewed ids to save, because the early
        // return above skips it otherwise.
        if (currentWatchEarnCount >= 0 && UserUtils.isNewUser(UserManager.getUserInfo())) {
            SharedPrefUtils.putInt(BaseApp.getAppContext(), watchedCountKey, currentWatchEarnCount + watchEarnIds.size)
        }
        SharedPrefUtils.putStringSetAsync(BaseApp.getAppContext(), "viewed_ids", HashSet(viewedIds))
        viewedIds.clear()
    }

    /**
     * Success clears the whole uploaded set, which includes ids carried over from failed posts.
     */
    class ViewedJsonCallback : BaseResultHandler<Void>() {
        override fun onSuccess(result: Void?) {
            uploadedIds.clear()
        }
    }

    class ViewedArrayCallback : BaseResultHandler<Void>() {
        override fun onSuccess(result: Void?) {
            uploadedIds.clear()
        }
    }
}
