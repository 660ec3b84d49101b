/*
 * Opens a publisher's profile screen. Callers pass the publisher id, avatar, name and a copy-link
 * flag as intent extras. The activity then hosts a PublisherParentFragment that is given those
 * same extras. A null or empty id closes the screen at once. When the screen was opened from a
 * copied link, finishing it launches HomeActivity first.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.mx.welvilor.fromstack.FromStack
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R

class PublisherActivity : ActivityBase() {
    companion object {
        fun start(
            activity: Activity,
            publisherId: String?,
            publisherAvatar: String?,
            publisherName: String?,
            fromStack: FromStack?
        ) {
            // Same as startWithCopyLink with the flag fixed to false, so finish never launches
            // HomeActivity.
            startWithCopyLink(activity, publisherId, publisherAvatar, publisherName, false, fromStack)
        }

        fun startWithCopyLink(
            activity: Activity,
            publisherId: String?,
            publisherAvatar: String?,
            publisherName: String?,
            fromCopyLink: Boolean,
            fromStack: FromStack?
        ) {
            val intent = Intent(activity, PublisherActivity::class.java)
            intent.putExtra("publisher_id", publisherId)
            intent.putExtra("publisher_avatar", publisherAvatar)
            intent.putExtra("publisher_name", publisherName)
            intent.putExtra("copy_link", fromCopyLink)
            FromStack.putToIntent(intent, fromStack)
            activity.startActivity(intent)
        }

        /**
         * Returns true only when a user is signed in, the id is non-empty and it equals that
         * user's id, so a null or empty id gives false even for a signed-in user.
         */
        fun isCurrentUser(publisherId: String?): Boolean {
            val userInfo: UserInfo? = UserManager.getUserInfo()
            return userInfo != null && !TextUtils.isEmpty(publisherId) &&
                    TextUtils.equals(userInfo.id, publisherId)
        }
    }

    private var isFromCopyLink = false

    override fun finish() {
        // Opened from a copied link: go back to the home screen on exit
        if (isFromCopyLink) {
            HomeActivity.start(this, fromStack())
        }

        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)

        val publisherId = intent.getStringExtra("publisher_id")
        // Read before the empty-id check because the early finish() below depends on it, so a
        // copy-link launch with no id still goes to home.
        isFromCopyLink = intent.getBooleanExtra("copy_link", false)
        if (publisherId.isNullOrEmpty()){
            finish()
            return
        }

        supportFragmentManager.beginTransaction().apply {
            // Passes the whole extras bundle, so the fragment reads the same keys that
            // startWithCopyLink wrote.
            add(R.id.fragment_container, PublisherParentFragment.newInstance(intent.extras, fromStack()))
            commit()
        }
    }
}
