/*
 * Opens a hashtag page from the "hashtag" extra, shows the tag name at once, adds HashTagFragment
 * for the videos and fetches the tag's info alongside it. The info request is kept in requestCall
 * until it answers, so onDestroy can cancel one that is still running. While the activity is
 * started it is registered on the EventBus, so the video list's ShowShootButtonCommand can reach
 * it.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.RequestCall
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.fragment.HashTagFragment
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.HashTagBean
import com.mx.welvilor.utils.CountFormatter
import com.next.innovation.takatak.lite.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One hashtag: a header from the tag's info (video count, description) above the tag's video list.
 */
class HashtagActivity : ActivityBase() {
    private var hashtag: String? = null
    /**
     * Non-null only while the info request is outstanding.
     */
    private var requestCall: RequestCall? = null

    override fun from(): From {
        return FromFactory.hashTag()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hashtag)
        hashtag = intent.getStringExtra("hashtag")
        // Without a tag the screen closes before it adds the fragment or sends any request.
        if (TextUtils.isEmpty(hashtag)) {
            finish()
            return
        }
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.hashtag_name_tv).text = "#$hashtag"
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_layout, HashTagFragment.newInstance(hashtag))
            .commit()
        requestCall = WelvilorApi.getHashTag(hashtag, object : BaseResultHandler<HashTagBean>() {
            override fun onSuccess(result: HashTagBean?) {
                requestCall = null
                // The answer can arrive after the user has left; a finishing activity skips the
                // header update.
                if (result != null && !isFinishing) {
                    showInfo(result)
                }
            }

            override fun onError(businessErrorCode: Int, errorMessage: String?) {
                requestCall = null
            }
        })
    }

    private fun showInfo(bean: HashTagBean) {
        val countTV = findViewById<TextView>(R.id.hashtag_video_count_tv)
        // The total both picks the plural form and, through CountFormatter, gives the number
        // shown.
        countTV.text = resources.getQuantityString(
            R.plurals.video_number,
            bean.total.toInt(),
            CountFormatter.formatCount(bean.total)
        )
        countTV.visibility = View.VISIBLE
        val descTV = findViewById<TextView>(R.id.hashtag_desc_tv)
        descTV.text = bean.description
        // An empty description hides its view instead of leaving a blank line.
        descTV.visibility = if (TextUtils.isEmpty(bean.description)) View.GONE else View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so events posted while the page is hidden
        // are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels an info request that has not answered yet; after an answer, requestCall is
        // already null.
        requestCall?.cancel()
        requestCall = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ShowShootButtonCommand) {
        // Runs on the main thread because execute changes views.
        command.execute(this)
    }

    /** Posted by the tag's video list; as on the music page, this app has no shoot button to show. */
    class ShowShootButtonCommand(showPublish: Boolean) :
        TypedEventReceiver<HashtagActivity?> {
        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        override fun execute(target: HashtagActivity?) {
            // Hides the shoot button when the layout has one; a null target does nothing.
            target?.findViewById<RelativeLayout>(R.id.rl_shoot)?.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, hashtag: String?, fromStack: FromStack?) {
            launch(activity, hashtag, fromStack)
        }

        /**
         * Both entry points build the same intent: the tag extra read in onCreate plus the
         * caller's FromStack.
         */
        @JvmStatic
        fun launch(context: Context, hashtag: String?, fromStack: FromStack?) {
            val intent = Intent(context, HashtagActivity::class.java)
            intent.putExtra("hashtag", hashtag)
            FromStack.putToIntent(intent, fromStack)
            context.startActivity(intent)
        }
    }
}
