/*
 * Shows a user's followers and following as two swipeable tabs, with each tab title carrying its
 * count. start packs the user id, name, initial tab and both counts into an intent; onCreate reads
 * them back and closes the screen at once if the id is missing or empty. initViews then wires the
 * toolbar, a pager of list fragments and a tab strip bound to that pager. The counts array is
 * shared: title views read it, the follow event adjusts it, and the strip is then redrawn. Tab
 * changes, and an initial follower tab, are logged to analytics.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fragment.FollowingListFragment
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.ScalePagerTitleView
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_following.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowingActivity : ActivityBase() {

    /**
     * Order sets page order: index 0 is followers and 1 is following. counts and channels use the
     * same indexes. The strip takes its tab count from channels, so that resource array must have
     * the same length as counts.
     */
    private val fragmentTypes = arrayOf("follower", "following")
    private lateinit var channels: Array<String>
    private lateinit var userId: String
    /**
     * Index 0 holds the follower count and index 1 the following count, seeded from the intent
     * extras in onCreate.
     */
    private lateinit var counts: LongArray
    private var commonNavigator: CommonNavigator? = null
    private var followType: Int = 0
    private var followerCount: Long = 0
    private var followingCount: Long = 0
    private var userName: String? = null

    override fun from(): From = FromFactory.myFollowPage()

    /**
     * Updates the following count shown in the tab titles when a follow state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: PublisherEvent2) {
        // A followState of 1 counts as a new follow; any other value counts as an unfollow. For
        // example, 10 following becomes 11 after a follow and 9 after an unfollow. The follower
        // count is never changed here.
        if (command.publisher.followState == 1) {
            counts[1]++//following count.
        } else {
            counts[1]--
        }
        // Redrawing makes the strip call getTitleView again, which rereads counts, so the new
        // number appears in the title.
        commonNavigator?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following)
        // Registration is paired with the unregister in onDestroy, which still runs when the early
        // finish below closes the screen.
        EventBus.getDefault().register(this)

        val id = intent?.getStringExtra("userId")
        userName = intent?.getStringExtra("userName")
        // Returning here skips every lateinit assignment and all view setup.
        if (id.isNullOrEmpty()) {
            finish()
            return
        }
        userId = id
        // followType chooses the page shown first: 0 for followers, 1 for following.
        followType = intent?.getIntExtra("followType", 0) ?: 0
        followerCount = intent.getLongExtra("followerCount", 0)
        followingCount = intent.getLongExtra("followingCount", 0)
        counts = longArrayOf(followerCount, followingCount)

        setSupportActionBar(findViewById(R.id.toolbar))
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initViews() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Toolbar>(R.id.toolbar).title = userName
        channels = resources.getStringArray(R.array.array_following_type)
        initViewPager()
        // On a pager that has not yet been laid out, setting item 0 fires no onPageSelected
        // because the item does not change. The follower tab is therefore logged by hand, while
        // item 1 is logged by the page listener.
        view_pager.currentItem = followType
        if (followType == 0) {
            //track the initially shown follower tab.
            WelvilorAnalyticsLogger.logFollowerListClicked(userId, getFromStack())
        }
    }

    private fun initViewPager() {
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, userId, getFromStack())
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                //when page changed, track it.
                trackTabClicked(position)
            }
        })
        initMagicindicator()
    }

    /**
     * Only positions 0 and 1 are logged; any other position logs nothing.
     */
    private fun trackTabClicked(position: Int) {
        if (position == 0) {
            WelvilorAnalyticsLogger.logFollowerListClicked(userId, getFromStack())
        } else if (position == 1) {
            WelvilorAnalyticsLogger.logFollowingListClicked(userId, getFromStack())
        }
    }

    private fun initMagicindicator() {
        // The indicator line is drawn a third as wide as this value.
        val slideWidth = ScreenUtils2.getScreenHeight()

        commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the tab titles evenly across the strip's width instead of letting it
        // scroll.
        commonNavigator!!.isAdjustMode = true
        commonNavigator!!.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return channels.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val simpleTitleView = ScalePagerTitleView(context)
                simpleTitleView.paint.isFakeBoldText = true
                simpleTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.white_a65)
                simpleTitleView.selectedColor = Color.WHITE
                // If the following count is 0, the title is just the uppercased channel name. If
                // it is positive, the formatted count and a space come first.
                val followCount = counts[index]
                val channel = channels[index].toUpperCase()
                simpleTitleView.text = if (followCount > 0) {
                    CountFormatter.formatCount(followCount) + " " + channel
                } else {
                    channel
                }
                simpleTitleView.textSize = 14f
                simpleTitleView.minScale = 1.0f
                // Tapping a title only moves the pager; the binding below then moves the strip to
                // match.
                simpleTitleView.setOnClickListener {
                    view_pager.currentItem = index
                }
                return simpleTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at exactly lineWidth, whatever the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = (slideWidth / 3).toFloat()
                indicator.setColors(ContextCompat.getColor(context, R.color.red))
                return indicator
            }
        }

        magic_indicator.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection callbacks to the strip so both stay in
        // step.
        ViewPagerHelper.bind(magic_indicator, view_pager)
    }

    private inner class ViewPagerAdapter(
        fm: FragmentManager,
        private val userId: String,
        private val fromStack: FromStack?
    ) :
        FragmentStatePagerAdapter(fm) {

        /**
         * Each position gets a new list fragment whose type comes from fragmentTypes at that
         * index, so pages line up with the titles.
         */
        override fun getItem(position: Int): Fragment {
            return FollowingListFragment.newInstance(
                userId,
                fragmentTypes[position],
                fromStack
            )
        }

        override fun getCount(): Int {
            return fragmentTypes.size
        }
    }

    companion object {
        /**
         * The extra keys must match those onCreate reads. A null or empty uid opens a screen that
         * closes immediately.
         */
        fun start(
            activity: Activity,
            uid: String?,
            userName: String?,
            followType: Int,
            followerCount: Long,
            followingCount: Long,
            stack: FromStack?
        ) {
            val intent = Intent(activity, FollowingActivity::class.java)
            intent.putExtra("userName", userName)
            intent.putExtra("userId", uid)
            intent.putExtra("followType", followType)
            intent.putExtra("followerCount", followerCount)
            intent.putExtra("followingCount", followingCount)
            // The source stack is added to the same intent, next to the other extras.
            FromStack.putToIntent(intent, stack)
            activity.startActivity(intent)
        }
    }
}
