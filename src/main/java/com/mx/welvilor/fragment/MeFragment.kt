package com.mx.welvilor.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.mx.welvilor.GlideApp
import com.mx.welvilor.activity.FollowingActivity
import com.mx.welvilor.activity.FriendSearchActivity
import com.mx.welvilor.activity.ShareMyProfileActivity
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.MeUserInfo
import com.next.innovation.takatak.lite.R
import com.torvitec.login.open.UserManager
import kotlinx.android.synthetic.main.fragment_me.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The "me" tab: the signed-in user's name and avatar, the counts of v2/userprofile/count, and the
 * tabs of my videos, my private videos and my liked videos; its buttons share my profile card and
 * find friends.
 */
class MeFragment : FromStackFragment() {

    private var counts: MeUserInfo? = null

    override fun getFrom(): From = FromFactory.me()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view_pager.adapter = MePagerAdapter(childFragmentManager)
        me_tab_layout.setupWithViewPager(view_pager)
        follower_layout.setOnClickListener { openFollowList(0) }
        following_layout.setOnClickListener { openFollowList(1) }
        profile_share_iv.setOnClickListener {
            val intent = Intent(requireContext(), ShareMyProfileActivity::class.java)
            FromStack.putToIntent(intent, fromStack)
            startActivity(intent)
        }
        add_friend_iv.setOnClickListener { FriendSearchActivity.start(requireActivity(), fromStack) }
        showUserInfo()
        loadCounts()
    }

    private fun openFollowList(followType: Int) {
        val userInfo = UserManager.getUserInfo() ?: return
        FollowingActivity.start(
            requireActivity(), userInfo.id, userInfo.name, followType,
            counts?.followerCount ?: 0L, counts?.followingCount ?: 0L, fromStack
        )
    }

    private fun showUserInfo() {
        val userInfo = UserManager.getUserInfo() ?: return
        name_tv.text = userInfo.name
        GlideApp.with(this).load(userInfo.avatar).into(avatar_iv)
    }

    fun loadCounts() {
        WelvilorApi.getMeUserInfo(object : BaseResultHandler<MeUserInfo>() {
            override fun onSuccess(result: MeUserInfo?) {
                if (result == null || view == null) return
                counts = result
                following_count.text = result.followingCount.toString()
                follower_count.text = result.followerCount.toString()
                likes_count.text = result.beLikedCount.toString()
                me_tab_layout.getTabAt(0)?.text = getString(R.string.me_tab_videos, result.publishedCount)
                me_tab_layout.getTabAt(1)?.text = getString(R.string.me_tab_private, result.privateCount)
                me_tab_layout.getTabAt(2)?.text = getString(R.string.me_tab_liked, result.likedCount)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(task: MeRefreshTask) {
        task.execute(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(refresher: UserInfoRefresher) {
        if (view != null) showUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private inner class MePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> MyPageFragment.newInstance(5, fromStack)
            1 -> MyPrivatePageFragment.newInstance(23, fromStack)
            else -> MyLikeFragment.newInstance(3, fromStack)
        }

        override fun getCount(): Int = 3

        override fun getPageTitle(position: Int): CharSequence = when (position) {
            0 -> getString(R.string.me_tab_videos, counts?.publishedCount ?: 0L)
            1 -> getString(R.string.me_tab_private, counts?.privateCount ?: 0L)
            else -> getString(R.string.me_tab_liked, counts?.likedCount ?: 0L)
        }
    }

    /**
     * Reloads the counts, e.g. after a liked video was removed.
     */
    class MeRefreshTask : TypedEventReceiver<MeFragment> {
        override fun execute(context: MeFragment) {
            context.loadCounts()
        }
    }

    /**
     * Redraws the name and avatar after the cached user changed.
     */
    class UserInfoRefresher {
        fun refresh() {
            EventBus.getDefault().post(this)
        }
    }
}
