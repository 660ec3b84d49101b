/*
 * Routes an incoming deep-link Uri to a screen of the app, then finishes itself with no exit
 * animation. onCreate first passes the Uri to handleLinks, which dispatches on the Uri path alone.
 * A recognised path starts its target activity, often with HomeActivity placed beneath it when no
 * running task holds HomeActivity. An unrecognised link goes to AppsFlyer attribution with this
 * activity as listener; the callbacks rebuild a Uri from the af_dp parameter and send it through
 * the same dispatch. Every launched intent carries the one lazily built FromStack.
 */
package com.mx.welvilor.tracking

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import androidx.appcompat.app.AppCompatActivity
import com.appsflyer.AppsFlyerLib
import com.mx.welvilor.activity.HashtagActivity
import com.mx.welvilor.activity.HomeActivity
import com.mx.welvilor.activity.MusicActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromStackProvider
import com.mx.welvilor.h5.H5PageActivity
import com.mx.welvilor.message.MessageMergeActivity
import com.mx.welvilor.message.MessageRouter
import com.mx.welvilor.module.MessageOverview
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.EventTracker
import com.mx.welvilor.utils.Logger
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_web_links_router.*
import java.net.URI

class WebLinksRouterActivity : AppCompatActivity(), ILinkParseListener, FromStackProvider {
    /**
     * Null until the first getFromStack call, then reused so every screen launched from here gets
     * the same stack.
     */
    private var fromStack: FromStack? = null

    /**
     * Builds the stack once: if the launching intent carried a stack, a new one with the deeplink
     * entry pushed on top is used, otherwise a fresh list starting with the deeplink entry.
     */
    override fun getFromStack(): FromStack {
        if (fromStack == null) {
            val fromStack = FromStack.fromIntent(intent)
            if (fromStack != null) {
                this.fromStack = fromStack.newAndPush(FromFactory.deeplink())
            } else {
                this.fromStack = FromStack.list(FromFactory.deeplink())
            }
        }
        return this.fromStack!!
    }

    /**
     * Looks through up to 100 running tasks for HomeActivity as top or base activity; any
     * exception counts as not running, so callers then start HomeActivity themselves beneath the
     * target.
     */
    private fun isHomeActivityRunning(): Boolean = try {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = am.getRunningTasks(100)
        list.any { info ->
            HomeActivity::class.java.name == info?.topActivity?.className ||
                    HomeActivity::class.java.name == info?.baseActivity?.className
        }
    } catch (e: Exception) {
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_links_router)
        // Logs the trigger only when there is no link data and the "trigger" extra equals
        // "MX_PLAYER".
        if (intent?.data == null && "MX_PLAYER" == intent?.getStringExtra("trigger")) {
            WelvilorAnalyticsLogger.logAppTriggered()
        }
        intent?.data?.let { uri ->
            if (!handleLinks(intent?.data)) {
                // The dialog container stays visible while the activity waits for the attribution
                // callback.
                dialog_container.visibility = View.VISIBLE
                // Unknown links are resolved through AppsFlyer attribution
                getURI(uri)?.let {
                    // The listener is set before the attribution call so its result can reach
                    // onLinkParseSuccess or onLinkParseFailed.
                    AppsFlyerTracker.getInstance().setAttributionListener(this)
                    AppsFlyerLib.getInstance().performOnAppAttribution(this, it)
                } ?: kotlin.run {
                    // Reached when the link cannot be turned into a java.net.URI, so the user
                    // lands on home.
                    launchHomeActivity()
                    doLastStep(intent?.data)
                }
                // Returning here skips doLastStep, so the activity stays open until an attribution
                // callback finishes it.
                return
            }
        }
        // Reached with no link data or with a handled link; with null data only tracking and
        // finish happen.
        doLastStep(intent?.data)
    }

    override fun onLinkParseSuccess(params: MutableMap<String, String>) {
        // A missing af_dp or an unrecognised rebuilt path both fall back to home; the rebuilt Uri,
        // possibly null, is still tracked.
        val uri = buildDeepLink(params)
        if (uri == null || !handleLinks(uri)) {
            launchHomeActivity()
        }
        doLastStep(uri)
    }

    private fun buildDeepLink(map: MutableMap<String, String>?): Uri? {
        val uriString = map?.get("af_dp")
        if (uriString.isNullOrEmpty()) {
            return null
        }
        val uri = Uri.parse(uriString)
        // buildUpon keeps any query already in af_dp, and the other map entries are appended after
        // it.
        val builder = uri.buildUpon()
        map!!.remove("af_dp")
        map.remove("link")
        for (key in map.keys) {
            val value = map[key]
            if (value.isNullOrEmpty()) {
                continue
            }
            builder.appendQueryParameter(key, value)
        }
        return builder.build()
    }

    override fun onLinkParseFailed(msg: String?) {
        launchHomeActivity()
        doLastStep(null)
    }

    private fun launchHomeActivity() {
        launchHomeActivity(null)
    }

    /**
     * Unregisters the attribution listener, records the link, and finishes.
     * overridePendingTransition(0, 0) after finish suppresses the exit animation.
     */
    private fun doLastStep(uri: Uri?) {
        AppsFlyerTracker.getInstance().setAttributionListener(null)
        EventTracker.trackDeepLink(uri)
        finish()
        overridePendingTransition(0, 0)
    }

    private fun getURI(uri: Uri?): URI? {
        if (uri == null) return null
        val link = uri.toString()
        val formated = link.replace("\n", "").replace(" ", "")
        try {
            return URI.create(formated)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun handleDP(uri: Uri): Boolean {
        val type = uri.getQueryParameter("type")
        return false
    }

    /**
     * Returns true for a null Uri, for every known path, and when an exception is caught. Only an
     * unknown path returns false, which sends onCreate to attribution. Scheme and host are not
     * checked.
     */
    private fun handleLinks(uri: Uri?): Boolean {
        if (uri == null) return true
        try {
            when (uri.path) {
                "/home" -> {
                    // A complete message link opens the message screen; otherwise home opens, on
                    // the "tab" parameter if one is given.
                    if (!handleMsg(uri)) {
                        launchHomeActivity(uri.getQueryParameter("tab"))
                    }
                    return true
                }
                "/page/link/inner" -> {
                    toH5Page(uri)
                    return true
                }
                "/page/link/outer" -> {
                    // Opens the url in whatever app handles ACTION_VIEW for it. A failure to start
                    // is logged, and the link still counts as handled.
                    val url = uri.getQueryParameter("url")
                    if (url.isNullOrEmpty()) {
                        launchHomeActivity()
                        return true
                    }
                    kotlin.runCatching {
                        val userTaskTrackIntent = Intent()
                        userTaskTrackIntent.action = Intent.ACTION_VIEW
                        userTaskTrackIntent.data = Uri.parse(url)
                        startActivity(userTaskTrackIntent)
                    }.onFailure {
                        Logger.error(TAG, it.message)
                    }
                    return true
                }
                "/msg" -> {
                    handleMsg(uri)
                    return true
                }
                "/page/hashtag" -> {
                    val tag = uri.getQueryParameter("id")
                    if (tag.isNullOrEmpty()) {
                        launchHomeActivity()
                        return true
                    }
                    kotlin.runCatching {
                        // When home is not running, startActivities builds a back stack with home
                        // under the hashtag page, so Back returns to home. Both intents carry the
                        // same FromStack.
                        if (isHomeActivityRunning()) {
                            HashtagActivity.launch(this, tag, getFromStack())
                        } else {
                            val homeIntent = Intent(this, HomeActivity::class.java)
                            val hashtagIntent = Intent(this, HashtagActivity::class.java)
                            hashtagIntent.putExtra("hashtag", tag)
                            FromStack.putToIntent(homeIntent, getFromStack())
                            FromStack.putToIntent(hashtagIntent, getFromStack())
                            startActivities(arrayOf(homeIntent, hashtagIntent))
                        }
                    }.onFailure {
                        Logger.error(TAG, it.message)
                    }
                    return true
                }
                "/page/music" -> {
                    // Same pattern as the hashtag route, with the id passed under the "id" extra.
                    val id = uri.getQueryParameter("id")
                    if (id.isNullOrEmpty()) {
                        launchHomeActivity()
                        return true
                    }
                    kotlin.runCatching {
                        if (isHomeActivityRunning()) {
                            MusicActivity.start(this, id, getFromStack())
                        } else {
                            val homeIntent = Intent(this, HomeActivity::class.java)
                            val musicIntent = Intent(this, MusicActivity::class.java)
                            musicIntent.putExtra("id", id)
                            FromStack.putToIntent(homeIntent, getFromStack())
                            FromStack.putToIntent(musicIntent, getFromStack())
                            startActivities(arrayOf(homeIntent, musicIntent))
                        }
                    }.onFailure {
                        Logger.error(TAG, it.message)
                    }
                    return true
                }
                "/page/publisher" -> {
                    val publisherId = uri.getQueryParameter("id")
                    val from = uri.getQueryParameter("from")
                    if (publisherId.isNullOrEmpty()) {
                        launchHomeActivity()
                        return true
                    }
                    kotlin.runCatching {
                        if (isHomeActivityRunning()) {
                            // The copy-link flag is true unless from is "inner". The fallback
                            // branch below always sets copy_link to true.
                            PublisherActivity.startWithCopyLink(
                                this,
                                publisherId, null, null,
                                !TextUtils.equals(from, "inner"),
                                getFromStack()
                            )
                        } else {
                            val homeIntent = Intent(this, HomeActivity::class.java)
                            val publisherIntent = Intent(this, PublisherActivity::class.java)
                            publisherIntent.putExtra("publisher_id", publisherId)
                            publisherIntent.putExtra("copy_link", true)
                            FromStack.putToIntent(homeIntent, getFromStack())
                            FromStack.putToIntent(publisherIntent, getFromStack())
                            startActivities(arrayOf(homeIntent, publisherIntent))
                        }
                    }.onFailure {
                        Logger.error(TAG, it.message)
                    }
                    return true
                }
                "/page/detail" -> {
                    val id = uri.getQueryParameter("id")
                    val type = uri.getQueryParameter("type")
                    // Both id and type must be present. Only the id is stored, in the companion
                    // field, and home opens on the "home" tab.
                    if (!id.isNullOrEmpty() && !type.isNullOrEmpty()) {
                        setPendingDeepLink(id)
                        launchHomeActivity("home")
                    } else {
                        launchHomeActivity()
                    }
                    return true
                }
                "/dp" -> {
                    handleDP(uri)
                    return true
                }
                else -> return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Needs all of name, type and url. The type is resolved through MessageRouter to an activity
     * class, and an unknown type returns false so /home can fall back to plain home.
     */
    private fun handleMsg(uri: Uri): Boolean {
        val title = uri.getQueryParameter("name")
        val driver = uri.getQueryParameter("type")
        val pkg = uri.getQueryParameter("url")
        if (title.isNullOrEmpty() || driver.isNullOrEmpty() || pkg.isNullOrEmpty()) {
            return false
        }
        val cls = MessageRouter.getActivityClass(driver)
        if (cls != null) {
            val overview =
                MessageOverview.create(driver, title, pkg)
            launchHomeWithAnotherActivity(
                MessageMergeActivity.createIntent(
                    this,
                    cls,
                    overview,
                    getFromStack()
                )
            )
            return true
        }
        return false
    }

    /**
     * Adds the FromStack to the given intent, then starts it alone if home is running, or with
     * home beneath it otherwise.
     */
    private fun launchHomeWithAnotherActivity(anotherIntent: Intent) {
        FromStack.putToIntent(anotherIntent, getFromStack())
        if (isHomeActivityRunning()) {
            startActivity(anotherIntent)
        } else {
            val homeIntent = Intent(this, HomeActivity::class.java)
            FromStack.putToIntent(homeIntent, getFromStack())
            startActivities(arrayOf(homeIntent, anotherIntent))
        }
    }

    /**
     * Starts home first if it is not running. The web page then opens only for an http or https
     * url, so a bad url leaves just home. A type of "referral" sets the invite flag.
     */
    private fun toH5Page(uri: Uri) {
        val url = uri.getQueryParameter("url")
        val title = uri.getQueryParameter("title")
        val type = uri.getQueryParameter("type")
        if (!isHomeActivityRunning()) {
            launchHomeActivity()
        }
        if (url != null && URLUtil.isNetworkUrl(url)) {
            H5PageActivity.startWithInvite(
                this,
                url,
                title,
                "referral" == type,
                getFromStack()
            )
        }
    }

    private fun launchHomeActivity(tab: String?) {
        HomeActivity.launch(this, tab, getFromStack())
    }


    companion object {
        private const val TAG = "WebLinksRouterActivity"

        /**
         * Process-wide, so it outlives this activity. The next detail link overwrites it, and
         * nothing in this class clears it.
         */
        private var pendingDeepLink: String? = null
        fun setPendingDeepLink(id: String?) {
            pendingDeepLink = id
        }

        fun getPendingDeepLink() = pendingDeepLink

        @JvmStatic
        fun launch(context: Context, dpLink: String, fromStack: FromStack?) {
            val intent = Intent(context, WebLinksRouterActivity::class.java)
            FromStack.putToIntent(intent, fromStack)
            intent.data = Uri.parse(dpLink)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
