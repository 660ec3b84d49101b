/*
 * Runs the home screen: a tab pager of Following and For You, with Nearby in front when the config
 * opens it, plus a title strip, a toolbar, an invite entry with a bouncing guide, and a promotion
 * banner that shows only on the trending tab. onCreate fixes the tab layout, onViewCreated sizes
 * the toolbar and builds the pager, and initMagicIndicator binds the titles to the pager and
 * installs the page listener that drives per-tab timers, analytics, the trending flag and the
 * promotion. Shared preferences hold the following-news flag, the invite guide count and saved
 * invite info. inviteEvent and onSucceed read that invite info to verify an invite and then show a
 * login prompt or an earned dialog. EventBus and the login callback are registered in onCreateView
 * and released in onDestroyView, so they are active only while a view exists.
 */
package com.mx.welvilor.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.mx.welvilor.BaseApp
import com.mx.welvilor.LoginHelper
import com.mx.welvilor.activity.HomeActivity
import com.mx.welvilor.ad.IFullScreenAdStateObserver
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.api.ViewCountManager
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.dialog.EarnedDialog
import com.mx.welvilor.tracking.AppsFlyerTracker
import com.mx.welvilor.tracking.WebLinksRouterActivity
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.h5.H5PageActivity
import com.mx.welvilor.home.ITargetPageProvider
import com.mx.welvilor.listener.DoubleTapClickListener
import com.mx.welvilor.module.InviteInfo
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.DeviceRisk
import com.mx.welvilor.utils.DialogLifecycleObserver
import com.mx.welvilor.utils.ElapsedTimer
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.SocialShareUtils
import com.mx.welvilor.utils.UserUtils
import com.mx.welvilor.view.SwipeableViewPager
import com.mx.welvilor.view.TakatakViewPager
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.ILoginCallback
import com.torvitec.login.open.UserManager
import com.torvitec.monetize.v2.placement.FriendlyObstruction
import com.torvitec.monetize.v2.placement.AdContainer
import com.next.innovation.takatak.lite.R
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as a login callback, a full-screen ad observer and an ad container. As a container it
 * reports the toolbar as an obstruction. As an observer it hides or restores the toolbar and locks
 * or unlocks paging while a full-screen ad is shown.
 */
class HomeFragment : FromStackFragment(), ILoginCallback, IFullScreenAdStateObserver,
    AdContainer {
    /**
     * Built once, on the first getAds call, so the toolbar lookup needs the view to exist by then;
     * if the view is gone, view?.findViewById yields null and that null is what gets wrapped.
     * onDestroy clears the list, and lazy never rebuilds it, so later calls see an empty list.
     */
    private val friendlyObstructions by lazy {
        val list = ArrayList<FriendlyObstruction>()
        list.add(
            FriendlyObstruction(
                view?.findViewById<Toolbar>(R.id.toolbar),
                "OTHER", "toolbar"
            )
        )

        list
    }
    /**
     * These defaults fit the two-tab layout, with Following at 0 and trending at 1. nearbyPosition
     * also equals 0 here, which is why every position check branches on isNearbyHidden first.
     * onCreate moves them to 0, 1 and 2 when nearby is open.
     */
    var nearbyPosition = 0
    var followingPosition = 0
    var trendingPosition = 1
    /**
     * Top margin plus bottom margin plus layout height of the toolbar, set in onViewCreated and
     * handed to NearByFragment when that tab is created.
     */
    private var toolbarHeight = 0
    /**
     * The titles double as keys: getTrackSource matches these exact strings, and both the pager
     * adapter and the title adapter take their count from this array's size.
     */
    private var channels = arrayOf("Following", "For You")
    private var adapter: ViewPagerAdapter? = null
    /**
     * True only while the pager's current item is trendingPosition; updateInTrendingStatus
     * refreshes it after each page selection.
     */
    open var inTrending = false

    /**
     * Holds the analytics source of the tab whose timer is running, so the next selection can stop
     * that timer and log its time.
     */
    private var lastSelectedTab: String? = null//上次选择的tab
    /** Set when the pager shows the following tab and cleared when it is left, so only a real leave clears its news. */
    private var followingVisited = false

    /**
     * Cleared only in onCreate, when the config opens nearby. getFragmentItem, loadCurrentTab and
     * getTrackSource each branch on it.
     */
    private var isNearbyHidden = true//是否隐藏nearby tab

    /**
     * Finds the first TrendingFragment among the children, or returns null if none exists yet.
     * With at most three tabs and an offscreen limit of 3, a tab created once stays among the
     * children while the pager is alive.
     */
    private fun getTrendingFragment(): TrendingFragment? {
        childFragmentManager.fragments.forEach {
            if (it is TrendingFragment) {
                return it
            }
        }
        return null
    }

    /**
     * Delivered on the main thread by EventBus and handed to the command with this fragment as its
     * receiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun switchTabEvent(command: SwitchTabCommand) {
        command.execute(this)
    }

    /**
     * The flag counts as set only when the stored int is 1; a missing key reads as 0 and means no
     * news. Leaving the following tab after a visit writes it back to 0.
     */
    private fun hasFollowingNews(): Boolean {
        return SharedPrefUtils.getInt(
            BaseApp.getAppContext(),
            "last_following_ntf_state", 0
        ) == 1
    }

    /**
     * Holds the invite guide's bounce animation so hideInviteGuide and onDestroyView can cancel
     * it.
     */
    private var inviteGuideAnimator: ObjectAnimator? = null

    /**
     * Posted through EventBus to reach switchTabEvent, which calls execute with the subscribing
     * HomeFragment.
     */
    class SwitchTabCommand : TypedEventReceiver<HomeFragment> {
        override fun execute(fragment: HomeFragment) {

        }

    }

    /**
     * On Android, cancelling an animator also fires onAnimationEnd. The guide's end listener then
     * posts an increment of the guide count, which is capped at 2. In toReferralPage this call
     * comes before the count is written as 2, so the posted increment reads 2 and leaves it
     * unchanged.
     */
    private fun hideInviteGuide() {
        inviteGuideAnimator?.cancel()
        view?.findViewById<AppCompatTextView>(R.id.invite_guide_desc)?.visibility =
            View.GONE
    }

    /**
     * Makes the first onResume of this instance run inviteEvent(null) exactly once.
     */
    private var firstResumed = true
    /**
     * This runs before onCreateView, so positions and titles are final before either adapter asks
     * for a count. With nearby open there are three tabs and trending sits at index 2, otherwise
     * two tabs with trending at index 1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppConfig.isNearbyOpen()) {
            nearbyPosition = 0
            followingPosition = 1
            trendingPosition = 2
            channels = arrayOf("Nearby", "Follow", "For You")
            isNearbyHidden = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lifecycle.addObserver(
            DialogLifecycleObserver(
                activity,
                childFragmentManager,
                getFromStack(),
                "trending"
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration is paired with unregistration in onDestroyView. EventBus rejects a second
        // register of the same subscriber, so the two calls must stay in matching lifecycle
        // methods.
        EventBus.getDefault().register(this)
        UserManager.registerLoginCallback(this)
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        val layoutParams = toolbar.layoutParams as RelativeLayout.LayoutParams
        // On high-resolution devices, the toolbar moves down by the status bar height. The
        // second argument passed is 24dp in pixels.
        if (ScreenUtils2.isHighResolutionDevice()) {
            layoutParams.topMargin =
                ScreenUtils2.getStatusBarHeight(BaseApp.getAppContext(), ScreenUtils2.dpToPx(24f))
        } else {
            layoutParams.topMargin = 0
        }
        // Assigning the params back makes the view lay out again with the new margin.
        requireView().findViewById<Toolbar>(R.id.toolbar).layoutParams = layoutParams
        // Example: with a top margin of 72 px, a bottom margin of 0 and a height of 144 px,
        // NearByFragment receives 216.
        toolbarHeight = layoutParams.topMargin + layoutParams.bottomMargin + layoutParams.height
        requireView().findViewById<ImageView>(R.id.tools_iv).setOnClickListener {
            HomeActivity.DrawerOpenCommand().onEvent()
        }
        // The invite entry shows only with zero risk flags, the config's invitation open and an
        // unblocked user. Otherwise it stays hidden and the guide is never shown.
        if (DeviceRisk.getRiskFlags(BaseApp.getAppContext()) == 0 && AppConfig.isInviteOpen() && !UserUtils.isUserBlocked()) {
            requireView().findViewById<ImageView>(R.id.invite_iv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.invite_iv).setOnClickListener {
                toReferralPage()
            }
            showInviteGuideIfNeed()
        } else {
            requireView().findViewById<ImageView>(R.id.invite_iv).visibility = View.GONE
        }

        // An offscreen limit of 3 covers every page of a three-tab pager, so no tab fragment is
        // torn down by paging. loadCurrentTab and getTrendingFragment rely on finding them among
        // the children.
        val viewPager = requireView().findViewById<TakatakViewPager>(R.id.view_pager)
        viewPager.offscreenPageLimit = 3
        // The child fragment manager makes the tab fragments children of this fragment. The
        // resume-only-current behavior means only the selected tab reaches the resumed state.
        adapter = ViewPagerAdapter(childFragmentManager, getFromStack())
        requireView().findViewById<TakatakViewPager>(R.id.view_pager).adapter = adapter
        // This must run after the adapter is set, because it selects trendingPosition on the pager
        // and attaches the page listener.
        initMagicIndicator()
    }

    /**
     * Reads channels from the outer fragment, so the page count always matches the title count.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, private val fromStack: FromStack?) :
        androidx.fragment.app.FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return getFragmentItem(position, fromStack)
        }

        override fun getCount(): Int {
            return channels.size
        }

    }

    /**
     * Maps a pager position to a new tab fragment. With nearby hidden, position 0 gives Following
     * and anything else gives Trending. With nearby shown, 0 gives Nearby (with toolbarHeight), 1
     * gives Following and anything else gives Trending.
     */
    private fun getFragmentItem(position: Int, fromStack: FromStack?): Fragment {
        return if (isNearbyHidden) when (position) {
            followingPosition -> FollowingFragment.newInstance(0, fromStack)
            else -> TrendingFragment.newInstance(1, fromStack)
        } else {

            when (position) {
                nearbyPosition -> NearByFragment.newInstance(toolbarHeight, fromStack)
                followingPosition -> FollowingFragment.newInstance(0, fromStack)
                else -> TrendingFragment.newInstance(1, fromStack)
            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled here: a grant goes on to the share utility, and a denial
        // shows the permission-denied dialog.
        if (requestCode == 1) {
            PermissionUtils.handlePermissionResult(
                permissions, grantResults,
                object : PermissionUtils.PermissionResultListener() {
                    override fun onGranted() {
                        SocialShareUtils.onPermissionGranted(activity)
                    }

                    override fun onDenied(deniedPermissions: Array<String>) {
                        PermissionUtils.showPermissionDeniedDialog(activity, getFromStack(), null)
                    }

                })
        }
    }

    /**
     * Does nothing if the view or the upload container is gone. Example: with marginTop true, a 60
     * px status bar and dp90 at 270 px, the top margin becomes 330. With marginTop false it is
     * dp64 alone, and the status bar height is ignored.
     */
    fun refreshUploadViewPosition(marginTop: Boolean, statusBarHeight: Int) {
        view?.findViewById<RelativeLayout>(R.id.upload_rl) ?: return
        val layoutParams =
            requireView().findViewById<RelativeLayout>(R.id.upload_rl).layoutParams as RelativeLayout.LayoutParams
        if (marginTop) {
            layoutParams.topMargin =
                statusBarHeight + resources.getDimensionPixelOffset(R.dimen.dp90)
        } else {
            layoutParams.topMargin =
                resources.getDimensionPixelOffset(R.dimen.dp64)
        }
        requireView().findViewById<RelativeLayout>(R.id.upload_rl).layoutParams = layoutParams

    }

    //指示器的item
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.scrollPivotX = 0.8f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return channels.size
            }

            // Each title is a SimplePagerTitleView wrapped in a BadgePagerTitleView. The wrapper's
            // onDeselected override is where the following-news flag gets cleared.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgeTitleView = object : BadgePagerTitleView(context) {
                    override fun onDeselected(index: Int, positionOffsetPixels: Int) {
                        // After the super call, this resets the following news flag when the
                        // following tab is left after a visit and the flag is not 0, and logs the
                        // badge click once per reset.
                        super.onDeselected(index, positionOffsetPixels)
                        if (index == followingPosition && followingVisited) {
                            followingVisited = false
                            if (SharedPrefUtils.getInt(
                                    BaseApp.getAppContext(),
                                    "last_following_ntf_state", 0
                                ) != 0
                            ) {
                                SharedPrefUtils.putInt(
                                    BaseApp.getAppContext(),
                                    "last_following_ntf_state",
                                    0
                                )
                                // This is logged only when a nonzero flag was actually reset, so
                                // leaving the tab again without new news logs nothing.
                                WelvilorAnalyticsLogger.logFollowUpdateBadgeClicked()
                            }
                        }
                    }
                }
                val simplePagerTitleView = SimplePagerTitleView(context)
                val paint = simplePagerTitleView.paint
                paint.isFakeBoldText = true
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.white_a60)
                simplePagerTitleView.selectedColor = Color.WHITE

                simplePagerTitleView.text = channels[index]
                simplePagerTitleView.textSize = 15f
                // letterSpacing exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    simplePagerTitleView.letterSpacing = 0.05f
                }

                // A double tap selects the tab and then reloads it through loadCurrentTab, while a
                // single tap only switches. The view?. lookup turns a tap after the view is
                // destroyed into a no-op.
                simplePagerTitleView.setOnClickListener(object : DoubleTapClickListener() {
                    override fun onDoubleTap() {
                        view?.findViewById<TakatakViewPager>(R.id.view_pager)
                            ?.let { pager ->
                                pager.currentItem = index
                                loadCurrentTab(index)
                            }
                    }

                    override fun onSingleTap() {
                        view?.findViewById<TakatakViewPager>(R.id.view_pager)
                            ?.let { pager ->
                                pager.currentItem = index
                            }
                    }

                })
                badgeTitleView.setInnerPagerTitleView(simplePagerTitleView)
                // Only the following title gets a badge, and only when the stored flag is 1 at
                // build time; showFollowingRedDot adds one later at runtime. The dot is anchored
                // to the content's right edge with no shift and sits 2dp above the content's top.
                if (index == followingPosition && hasFollowingNews()) {
                    val badgePagerView =
                        LayoutInflater.from(context).inflate(R.layout.view_red_dot, null)
                    badgeTitleView.setBadgeView(badgePagerView)

                    val badgePagerX = BadgeRule(
                        BadgeAnchor.CONTENT_RIGHT, 0
                    )
                    badgeTitleView.setXBadgeRule(
                        badgePagerX
                    )

                    val badgePagerY = BadgeRule(
                        BadgeAnchor.CONTENT_TOP, -ScreenUtils2.dpToPx(2f)
                    )
                    badgeTitleView.setYBadgeRule(
                        badgePagerY
                    )
                }

                return badgeTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // In exact mode the line keeps its fixed 24dp width instead of following the title
                // width, 3dp tall with 2dp rounded corners.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setLineWidth(ScreenUtils2.dpToPx(24f).toFloat())
                indicator.setLineHeight(ScreenUtils2.dpToPx(3f).toFloat())
                indicator.setRoundRadius(ScreenUtils2.dpToPx(2f).toFloat())
                indicator.setYOffset(ScreenUtils2.dpToPx(10f).toFloat())
                indicator.setColors(Color.WHITE)
                return indicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.tab_magic_indicator).navigator =
            commonNavigator

        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A ColorDrawable has no intrinsic width of its own, so this override is what gives each
        // divider its 2dp size, placed only between titles.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return ScreenUtils2.dpToPx(2f)
            }
        }
        // The indicator follows selection changes only through handlePageSelected in the listener
        // below, animating with an overshoot over 300 ms.
        val indicatorHelper =
            FragmentContainerHelper(
                requireView().findViewById<MagicIndicator>(
                    R.id.tab_magic_indicator
                )
            )
        indicatorHelper.setInterpolator(OvershootInterpolator(2f))
        indicatorHelper.setDuration(300)
        requireView().findViewById<TakatakViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Example: going from For You to Following logs "Trending" with its elapsed time,
                // then starts the "Following" timer. A tab whose title maps to an empty source is
                // neither logged nor timed.
                if (!lastSelectedTab.isNullOrEmpty()) {
                    WelvilorAnalyticsLogger.logScreenViewed(
                        lastSelectedTab,
                        ElapsedTimer.getTimer(lastSelectedTab!!).stop()
                    )//统计上一个页面的停留时长
                }
                lastSelectedTab = getTrackSource(position)
                if (!lastSelectedTab.isNullOrEmpty()) {//开启本次页面计时
                    ElapsedTimer.getTimer(lastSelectedTab!!).start()
                }
                trackTabSelection(position)
                // This marks the visit that lets a later onDeselected on this tab clear the news
                // flag.
                if (position == followingPosition) followingVisited = true
                indicatorHelper.handlePageSelected(position)
                updateInTrendingStatus()
                showPromotionIfNeed()
                //notify the trending hasData
                SwipeableViewPager.notifySwipeListener(
                    activity,
                    inTrending && trendingHasData()
                )
            }
        })
        val viewPager: TakatakViewPager = requireView().findViewById(R.id.view_pager)
        // The pager opens on trending. The two calls that follow set the trending flag and the
        // promotion directly, even if no selection callback fires for this change.
        viewPager.currentItem = trendingPosition
        updateInTrendingStatus()
        showPromotionIfNeed()

    }

    /**
     * Example: at count 0 the guide shows and its end bumps the count to 1; the next showing bumps
     * it to 2, and after that it never shows. The text bounces 10 px up and down. Each cycle lasts
     * 1000 ms, and 20 repeats make 21 cycles, about 21 seconds.
     */
    private fun showInviteGuideIfNeed() {
        if (view?.findViewById<AppCompatTextView>(R.id.invite_guide_desc) == null) {
            return
        }
        if (requireView().findViewById<ImageView>(R.id.invite_iv).visibility == View.VISIBLE
            && SharedPrefUtils.getInt(
                BaseApp.getAppContext(),
                "key_invite_guide_count", 0
            ) < 2
        ) {
            requireView().findViewById<AppCompatTextView>(R.id.invite_guide_desc).visibility = View.VISIBLE

            requireView().findViewById<AppCompatTextView>(R.id.invite_guide_desc).text =
                getString(R.string.invite_guide_desc)
            requireView().findViewById<AppCompatTextView>(R.id.invite_guide_desc)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        toReferralPage()
                    }
                })
            inviteGuideAnimator = ObjectAnimator.ofFloat(
                requireView().findViewById<AppCompatTextView>(R.id.invite_guide_desc),
                "translationY", -10F, 10F, -10F
            ).apply {
                duration = 1000
                repeatCount = 20
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    // The count update and the hide are posted to the guide view, and both are
                    // skipped if the view is gone. Because cancel also ends the animation, an
                    // early hide still counts as one showing.
                    override fun onAnimationEnd(animation: Animator) {
                        view?.findViewById<AppCompatTextView>(R.id.invite_guide_desc)
                            ?.post {

                                var count = SharedPrefUtils.getInt(
                                    BaseApp.getAppContext(),
                                    "key_invite_guide_count", 0
                                )
                                if (count < 2) {
                                    count++
                                    SharedPrefUtils.putInt(
                                        BaseApp.getAppContext(),
                                        "key_invite_guide_count", count
                                    )
                                }

                                view?.findViewById<AppCompatTextView>(R.id.invite_guide_desc)
                                    ?.visibility = View.GONE
                            }

                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                start()
            }
        }
    }

    /**
     * The banner shows only when the activity is alive, trending is selected, the config marks the
     * promotion valid, and a promotion exists and is not closed. Every other path hides both the
     * image and its close button.
     */
    private fun showPromotionIfNeed() {
        if (!ScreenUtils2.isActivityAlive(activity)) return

        fun setPromotionVisible(visible: Boolean) {
            val visibility = if (visible) View.VISIBLE else View.GONE
            view?.findViewById<AppCompatImageView>(R.id.promotion_iv)?.visibility =
                visibility
            view?.findViewById<AppCompatImageView>(R.id.promotion_close)?.visibility =
                visibility
        }

        val viewPager = requireView().findViewById<TakatakViewPager>(R.id.view_pager)
        if (viewPager.currentItem != trendingPosition || !AppConfig.isPromotionValid()) {
            setPromotionVisible(false)
            return
        }
        val promotion = AppConfig.getPromotion()
        if (promotion == null || promotion.isClosed()) {
            setPromotionVisible(false)
            return
        }
        // If the banner is already visible, the load and the listeners are not redone. Leaving
        // trending hides it, so coming back loads the image again.
        if (requireView().findViewById<AppCompatImageView>(R.id.promotion_iv).visibility == View.VISIBLE) {
            return
        }
        Glide.with(requireActivity()).load(promotion.getImage())
            .into(object : ImageViewTarget<Drawable>(requireView().findViewById<AppCompatImageView>(R.id.promotion_iv)) {
                // The banner becomes visible only when a non-null drawable arrives, and every such
                // arrival logs one promotion impression. A null resource hides it again.
                override fun setResource(resource: Drawable?) {

                    if (resource == null) {
                        setPromotionVisible(false)
                    } else {
                        setPromotionVisible(true)
                        WelvilorAnalyticsLogger.logPromoShown(promotion.getName())
                    }
                    view.setImageDrawable(resource)

                }
            })
        requireView().findViewById<AppCompatImageView>(R.id.promotion_iv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    if (!ScreenUtils2.isActivityAlive(activity)) return
                    WelvilorAnalyticsLogger.logPromoClicked(promotion.getName())
                    WebLinksRouterActivity.launch(requireActivity(), promotion.getUrl(), getFromStack())

                }
            })
        requireView().findViewById<AppCompatImageView>(R.id.promotion_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The close is logged with the stored shown count plus one, before the count
                    // itself is incremented, so both agree. Example: a stored count of 2 logs 3
                    // and then stores 3.
                    promotion.setClosed(true)
                    WelvilorAnalyticsLogger.logPromoClosed(
                        promotion.getName(),
                        AppConfig.getPromotionShownCount(promotion.getName()) + 1
                    )
                    setPromotionVisible(false)
                    AppConfig.incrementPromotionCount(promotion.getName())
                }
            })

    }

    /**
     * Writing 2 to the guide count stops the guide from ever showing again. The invite entry and
     * the guide text both lead here.
     */
    private fun toReferralPage() {
        hideInviteGuide()
        SharedPrefUtils.putInt(
            BaseApp.getAppContext(),
            "key_invite_guide_count", 2
        )
        WelvilorAnalyticsLogger.logReferralEntryClicked("home", getFromStack())
        H5PageActivity.startWithInvite(
            activity,
            AppConfig.getInviteUrl(),
            null,
            true,
            getFromStack()
        )
    }

    /**
     * Uses requireView, so it must only run while the view exists.
     */
    private fun updateInTrendingStatus() {
        inTrending =
            requireView().findViewById<TakatakViewPager>(R.id.view_pager).currentItem == trendingPosition
    }

    /**
     * Reloads the tab at the given index. Nearby gets loadData(false), and Following or Trending
     * gets notifyVisibility(false). The hidden branch is required because nearbyPosition and
     * followingPosition are both 0 there, and the second when would match the nearby case first
     * and reload nothing. An index that matches no tab does nothing.
     */
    private fun loadCurrentTab(currentIndex: Int) {
        if (isNearbyHidden) {
            childFragmentManager.fragments.forEach {
                when (currentIndex) {
                    followingPosition -> {
                        if (it is FollowingFragment) {
                            it.notifyVisibility(false)
                        }
                    }
                    trendingPosition -> {
                        if (it is TrendingFragment) {
                            it.notifyVisibility(false)
                        }
                    }
                }
            }
        } else
            childFragmentManager.fragments.forEach {
                when (currentIndex) {
                    nearbyPosition -> if (it is NearByFragment) {
                        it.loadData(false)
                    }
                    followingPosition -> if (it is FollowingFragment) {
                        it.notifyVisibility(false)
                    }
                    trendingPosition -> if (it is TrendingFragment) {
                        it.notifyVisibility(false)
                    }
                }
            }
    }

    private fun trackTabSelection(position: Int) {
        WelvilorAnalyticsLogger.logTabSelection(getTrackSource(position))
    }

    /**
     * Maps a title to its analytics source. "For You" maps to Trending. "Following" (two-tab
     * layout) and "Follow" (three-tab layout) both map to Following, and "Nearby" maps to Nearby.
     * Any other title yields an empty string, which callers treat as untracked.
     */
    private fun getTrackSource(index: Int): String {
        var source = ""
        val tabName = channels[index]
        if (isNearbyHidden) {
            when (tabName) {
                "For You" -> {
                    source = "Trending"
                }
                "Following" -> {
                    source = "Following"
                }

            }
            return source
        }
        when (tabName) {
            "Nearby" -> {
                source = "Nearby"
            }
            "For You" -> {
                source = "Trending"
            }
            "Follow" -> {
                source = "Following"
            }
        }
        return source
    }


    /**
     * If the activity provides a target page, that page is set to 0. Then the pager jumps to
     * trending and the trending fragment, if present, loads more with false.
     */
    fun refreshTrendingFragment() {
        if (activity is ITargetPageProvider) {
            (activity as ITargetPageProvider).setTargetPage(0)
        }
        view?.findViewById<TakatakViewPager>(R.id.view_pager)?.currentItem = trendingPosition
        getTrendingFragment()?.onLoadMore(false)
    }

    /**
     * Reloads whichever tab is current, through the same path as a double tap on its title.
     */
    fun refreshCurrentTab() {
        view?.findViewById<TakatakViewPager>(R.id.view_pager) ?: return
        val currentItem =
            requireView().findViewById<TakatakViewPager>(R.id.view_pager).currentItem
        loadCurrentTab(currentItem)
    }

    /**
     * Switches to trending if it is not selected. On API 26 and up it calls loadData(false,
     * false), and below that notifyVisibility(false).
     */
    fun handleTrendingDPVideo() {
        if (!inTrending) requireView().findViewById<TakatakViewPager>(R.id.view_pager).currentItem =
            trendingPosition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getTrendingFragment()?.loadData(false, false)
        } else {
            getTrendingFragment()?.notifyVisibility(false)
        }
    }

    /**
     * Adds the same red-dot badge as getTitleView, but only while Following is not the current
     * tab. requestLayout makes the title view place the new badge.
     */
    fun showFollowingRedDot() {
        if (view?.findViewById<TakatakViewPager>(R.id.view_pager) != null
            && requireView().findViewById<TakatakViewPager>(R.id.view_pager).currentItem != followingPosition
        ) {
            val commonNavigator = view?.findViewById<MagicIndicator>(R.id.tab_magic_indicator)?.navigator
            val badge =
                (commonNavigator as? CommonNavigator)?.getPagerTitleView(followingPosition) as BadgePagerTitleView
            val badgePagerView = LayoutInflater.from(requireContext()).inflate(R.layout.view_red_dot, null)
            badge.setBadgeView(badgePagerView)
            val badgePagerX = BadgeRule(
                BadgeAnchor.CONTENT_RIGHT, 0
            )
            badge.setXBadgeRule(
                badgePagerX
            )

            val badgePagerY = BadgeRule(
                BadgeAnchor.CONTENT_TOP, -ScreenUtils2.dpToPx(2f)
            )
            badge.setYBadgeRule(
                badgePagerY
            )
            badge.requestLayout()

        }
    }

    fun trackSelectionByCurrentItem() {
        view?.findViewById<TakatakViewPager>(R.id.view_pager) ?: return
        val position = requireView().findViewById<TakatakViewPager>(R.id.view_pager).currentItem
        trackTabSelection(position)
    }

    /**
     * Returns false when no trending fragment exists.
     */
    fun trendingHasData(): Boolean {
        return getTrendingFragment()?.hideNoDataLayout() ?: false
    }

    /**
     * Undoes adShowFullScreen: the toolbar fades back in through an 800 ms transition targeted at
     * the toolbar alone, paging is unlocked, and the invite guide is shown again if its count
     * allows.
     */
    override fun adHideFullScreen() {
        if (view is ViewGroup) {
            val transition = AutoTransition()
            transition.duration = 800
            transition.addTarget(requireView().findViewById<Toolbar>(R.id.toolbar))
            TransitionManager.beginDelayedTransition(view as ViewGroup, transition)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<TakatakViewPager>(R.id.view_pager).setDisableScroll(false)
        showInviteGuideIfNeed()

    }

    /**
     * Runs only while the activity is alive, the fragment is resumed and added, invites are open
     * and the user logged in recently. A null argument falls back to the saved invite JSON.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun inviteEvent(inviteInfo: InviteInfo?) {
        if (!ScreenUtils2.isActivityAlive(activity) || !isResumed || !isAdded) return
        if (!AppConfig.isInviteOpen()) {
            return
        }
        if (!UserUtils.isRecentlyLoggedIn()) {
            return
        }

        var inviteData = inviteInfo
        if (inviteInfo == null) {
            var inviteJson = SharedPrefUtils.getString(BaseApp.getAppContext(), "key_invite_info", null)
            if (inviteJson != null) {
                inviteData = InviteInfo.fromJson(inviteJson)
            }
        }
        //首次安装，需要拿保存的邀请信息处理
        if (inviteData == null || inviteData.firstLaunch
        ) {
            // Passes only with a non-empty user id and invite code, so null data stops here. A
            // copy with firstLaunch false is saved before the request, so a later call that reads
            // the saved info skips verification.
            if (!TextUtils.isEmpty(inviteData?.userId) && !TextUtils.isEmpty(
                    inviteData?.inviteCode
                )
            ) {
                val newInviteInfo = inviteData!!.copy()
                newInviteInfo.firstLaunch = false
                SharedPrefUtils.putString(
                    BaseApp.getAppContext(),
                    "key_invite_info",
                    newInviteInfo.toJson()
                )
                WelvilorApi.verifyUser(
                    inviteData?.userId,
                    inviteData?.inviteCode,
                    object : BaseResultHandler<JSONObject>() {
                        override fun onSuccess(data: JSONObject?) {
                            if (ScreenUtils2.isActivityAlive(activity) && isResumed && isAdded) {
                                // The login prompt opens only when the response status is exactly
                                // "ok" and the fragment is still alive, resumed and added when the
                                // reply arrives.
                                if ("ok" == data?.optString("status")) {
                                    WelvilorAnalyticsLogger.logInviteLoginPopupShown(inviteData?.userId)
                                    LoginHelper.startLogin(
                                        activity, childFragmentManager, "login",
                                        getString(
                                            R.string.login_to_earn,
                                            AppConfig.getInviteSucAward()
                                        ), 10,
                                        "inviteLink", inviteData,
                                        null, getFromStack()
                                    )

                                }

                            }


                        }
                    })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animator is cancelled before its listeners are removed, and the subscriptions end
        // with the view that started them.
        inviteGuideAnimator?.cancel()
        inviteGuideAnimator?.removeAllListeners()
        EventBus.getDefault().unregister(this)
        UserManager.unregisterLoginCallback(this)

    }

    /**
     * Acts only for new users whose saved invite info has both a user id and an invite code. After
     * verifyCode, the earned dialog opens at most once, for the first task whose id is "1001" and
     * whose status is "done".
     */
    override fun onSucceed(userInfo: UserInfo) {
        if (!ScreenUtils2.isActivityAlive(activity) || !isResumed || !isAdded) return

        if (UserUtils.isNewUser(userInfo)) {
            val inviteInfoStr =
                SharedPrefUtils.getString(BaseApp.getAppContext(), "key_invite_info", null)
            var inviteInfo: InviteInfo? = null
            if (!TextUtils.isEmpty(inviteInfoStr)) {
                inviteInfo = InviteInfo.fromJson(inviteInfoStr!!)
            }
            val finalInviteInfo = inviteInfo
            if (finalInviteInfo == null || TextUtils.isEmpty(finalInviteInfo.userId) || TextUtils.isEmpty(
                    finalInviteInfo.inviteCode
                )
            ) {
                return
            }
            WelvilorApi.verifyCode(
                finalInviteInfo.inviteCode,
                object : BaseResultHandler<JSONObject>() {
                    override fun onSuccess(data: JSONObject?) {
                        val tasks: JSONArray? = data?.optJSONArray("tasks")
                        if (tasks == null || tasks.length() == 0) {
                            return
                        }
                        for (i in 0 until tasks.length()) {
                            val item: JSONObject = tasks.optJSONObject(i)
                            if (item.optString("id") == "1001" && item.optString("status") == "done") {
                                showEarnedDialog(finalInviteInfo.inviteCode)
                                break
                            }
                        }
                    }
                })

        }

    }


    override fun onCancelled() {
    }

    override fun onFailed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the lazy obstruction list; since lazy does not rebuild it, getAds returns an
        // empty list from here on.
        friendlyObstructions.clear()

    }

    override fun onPrepareRequest(): Boolean {
        return false
    }

    /**
     * While a full-screen ad shows, the toolbar is gone, paging is locked and the invite guide is
     * hidden, which counts as one showing.
     */
    override fun adShowFullScreen() {
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        requireView().findViewById<TakatakViewPager>(R.id.view_pager).setDisableScroll(true)
        hideInviteGuide()
    }
    override fun getAds(): List<FriendlyObstruction>? {
        return friendlyObstructions
    }

    override fun onPause() {
        super.onPause()
        // Stops the current tab's timer and logs its time, mirroring the start in onResume.
        // Example: pausing on For You logs "Trending" with the time since the last resume or
        // selection.
        val  position = view?.findViewById<TakatakViewPager>(R.id.view_pager)?.currentItem
        val trackSource = position?.let { getTrackSource(it) }
        trackSource?.let {
            if (it.isNotEmpty()){
                WelvilorAnalyticsLogger.logScreenViewed(
                    it,
                    ElapsedTimer.getTimer(it).stop()
                )
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The first resume checks for pending invite info. After that, onResume only restarts the
        // current tab's timer, which onPause stopped.
        if (firstResumed) {
            firstResumed = false
            inviteEvent(null)
        }
        val  position = view?.findViewById<TakatakViewPager>(R.id.view_pager)?.currentItem
        val trackSource = position?.let { getTrackSource(it) }
        trackSource?.let {
            if (it.isNotEmpty()){
                ElapsedTimer.getTimer(it).start()

            }
        }
    }

    private fun showEarnedDialog(inviteCode: String?) {
        // The earned invite code is reported before the checks below, so it is sent even when no
        // dialog appears. The watched count is reset to 0 only when the dialog is shown.
        AppsFlyerTracker.onInviteEarned(inviteCode)
        if (ScreenUtils2.isActivityAlive(activity) && isAdded && AppConfig.isInviteOpen() && !UserUtils.isUserBlocked()) {
            WelvilorAnalyticsLogger.logLoginTaskPopupShown()
            SharedPrefUtils.putInt(
                activity,
                ViewCountManager.watchedCountKey,
                0
            )
            val earnedDialog = EarnedDialog.newInstance(
                getString(R.string.earned_one_rupee, AppConfig.getInviteSucAward()),
                getString(
                    R.string.watch_to_earn_one_rupee,
                    AppConfig.getInviteVideoSucAward()
                ),
                getString(R.string.watch_to_earn),
                getString(R.string.invite_to_earn),
                true,
                true
            )
            // The second button opens the invite page; the dialog's other button gets no listener
            // here.
            earnedDialog.setBtn2ClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    H5PageActivity.startWithInvite(
                        activity,
                        AppConfig.getInviteUrl(),
                        null,
                        true,
                        getFromStack()
                    )

                }

            })
            earnedDialog.showDialog(childFragmentManager)
        }

    }

    companion object


}
