/*
 * Shows one publisher's profile inside a host pager: header counts, follow buttons, bio, badges
 * and, below them, a tab strip over a two-page pager of the publisher's videos and liked items.
 * Data flows from the fragment arguments into resetUI, which fills what the bundle already carries
 * and starts loadPublisherInfo. The reply reaches PublisherInfoCallback, which fills the rest only
 * if it still matches the current publisherId. Follow, block and remove-follower actions go
 * through AppStateManager and WelvilorApi, then update the shared publisherInfo, both follow
 * buttons and the child feed fragments. EventBus events reset the page for a new feed or sync
 * follow changes made elsewhere, and arrive only between onViewCreated and onDestroyView.
 */
package com.mx.welvilor.activity

import android.content.Context
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.App
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.action.ActionSheetFragment
import com.mx.welvilor.action.PublisherLinkListener
import com.mx.welvilor.action.UserActionProvider
import com.mx.welvilor.event.PublisherEvent
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fragment.FromStackFragment
import com.mx.welvilor.fragment.PublisherFeedFragment
import com.mx.welvilor.fragment.PublisherLikeFragment
import com.mx.welvilor.fragment.PublisherVideoFragment
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.home.ITargetPageProvider
import com.mx.welvilor.home.ResetPublisherEvent
import com.mx.welvilor.api.AppStateManager
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.http.HttpTask
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FollowResult
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.utils.DecorateBadgeUtil
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.view.FollowButton
import com.mx.welvilor.view.SwipeableViewPager
import com.mx.welvilor.view.TotalLikesDialog
import com.next.innovation.takatak.lite.R
import java.util.Arrays
import java.util.Objects
import kotlin.math.abs
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import android.util.TypedValue
import com.mx.welvilor.http.DefaultCallback
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.RelativeTimeUtils
import com.torvitec.login.open.UserManager

open class PublisherParentFragment : FromStackFragment(), ViewPager.OnPageChangeListener {
    /**
     * Matched against ResetPublisherEvent.hashFrom so that only the instance an event targets
     * resets. It is read from the "hash_from" argument and is 0 when that is absent.
     */
    private var hashFrom = 0
    /**
     * Id of the publisher on screen. Null or empty means nothing is requested.
     * PublisherInfoCallback compares its requested id with this value to drop stale replies.
     */
    private var publisherId: String? = null
    private var publisherAvatar: String? = null
    internal var publisherName: String? = null
    internal var isDescriptionCollapsed = false

    private lateinit var channels: Array<String>
    /**
     * Tab titles read by the navigator adapter with !!. resetUI loads them from
     * array_publisher_type, and onDestroyView sets them back to null.
     */
    private var mDataList: MutableList<String>? = null
    private var commonNavigator: CommonNavigator? = null

    /**
     * The pending publisher request. Both loadPublisherInfo and onDestroyView cancel it, so this
     * fragment holds at most one.
     */
    private var httpTask: HttpTask? = null
    /**
     * Full profile from the last accepted reply. It is null until that reply arrives and again
     * after resetPublisherInfoUI, which is why most handlers check it before acting.
     */
    private var publisherInfo: PublisherBean? = null
    /**
     * Feed item whose publisher is loaded when this page is selected in the host pager. It comes
     * from the "feed" argument or from a ResetPublisherEvent.
     */
    private var targetFeed: FeedItem? = null
    /**
     * Navigation stack passed to child pages, action sheets and follow calls. updateArguments
     * replaces it with the result of newAndPush.
     */
    internal var fromStack: FromStack? = null
    /**
     * Value of the "source" argument, 4 by default. A value of 10 makes updateArguments push a
     * trending-playback entry before the publisher entry.
     */
    internal var source = 4
    /**
     * resetUI sets this to true and onlyResetUI sets it to false. Repeated resets between two
     * loads therefore clear the views and child fragments only once.
     */
    private var haveValidUIContent = true
    /**
     * Kept so that each later initMagicIndicator or resetUI can remove the previous listener
     * before adding a new one; otherwise every reload would stack another listener on the same
     * view.
     */
    private var indicatorPageListener: ViewPager.OnPageChangeListener? = null
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Builds the tab strip: one equal-weight title per mDataList entry, a fixed 120dp red
     * underline, dividers between titles, and a FragmentContainerHelper that animates the
     * indicator with an overshoot over 300 ms. Titles read publisherInfo when they are built.
     * resetUI calls this before the reply arrives, so tab 1 may be drawn locked; the
     * notifyDataSetChanged in PublisherInfoCallback rebuilds the titles with the loaded
     * showLikeList.
     */
    private fun initMagicIndicator() {
        val context: Context = App.getContext()
        val dm = context.resources.displayMetrics
        val mScreenWidth = dm.widthPixels
        commonNavigator = CommonNavigator(getContext())
        commonNavigator?.isAdjustMode = true
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = CommonPagerTitleView(context)
                val view: View = LayoutInflater.from(context)
                        .inflate(R.layout.layout_title_icon_text, null)
                // Tab 1 shows a lock unless the held profile has showLikeList equal to 1. With no
                // profile held, it is locked too.
                if (index == 1 && (publisherInfo == null || publisherInfo!!.showLikeList != 1)) {
                    view.findViewById<AppCompatImageView>(ResourceIds.iv_icon).setImageResource(R.drawable.ic_lock)
                    view.findViewById<View>(ResourceIds.iv_icon).visibility = View.VISIBLE
                } else {
                    view.findViewById<View>(ResourceIds.iv_icon).visibility = View.GONE
                }
                view.findViewById<AppCompatTextView>(ResourceIds.tv_text).text = mDataList!![index]
                simplePagerTitleView.setContentView(view)
                simplePagerTitleView.setOnPagerTitleChangeListener(TabStyleListener(view, context))
                // Tapping a title moves the pager. The pager's page listener then moves the
                // indicator through the helper.
                simplePagerTitleView.setOnClickListener { requireView().findViewById<ViewPager>(ResourceIds.view_pager).setCurrentItem(index) }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = ScreenUtils2.dpToPx(120f).toFloat()
                indicator.lineHeight = ScreenUtils2.dpToPx(2f).toFloat()
                indicator.setColors(ContextCompat.getColor(context, R.color.red))
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }
        }
        val magicIndicator = requireView().findViewById<MagicIndicator>(ResourceIds.tab_magic_indicator)
        magicIndicator.navigator = commonNavigator
        val titleContainer: LinearLayout? = commonNavigator?.titleContainer
        titleContainer?.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer?.dividerDrawable = DividerDrawable()
        val helper = FragmentContainerHelper(requireView().findViewById<MagicIndicator>(ResourceIds.tab_magic_indicator))
        helper.setInterpolator(OvershootInterpolator(2.0f))
        helper.setDuration(300)
        val viewPager = requireView().findViewById<SwipeableViewPager>(ResourceIds.view_pager)
        // resetUI calls this for every publisher shown. The previous IndicatorPageListener is
        // removed first so an old helper stops receiving page events.
        indicatorPageListener?.let { viewPager.removeOnPageChangeListener(it) }
        val pageListener = IndicatorPageListener(helper)
        indicatorPageListener = pageListener
        viewPager.addOnPageChangeListener(pageListener)
    }

    /**
     * Returns the page to its empty look. It resets the header fields, expands the app bar without
     * animation and shows the default avatar. It then removes each child fragment, committing each
     * removal at once, so a later adapter starts without the old pages. Because of the
     * haveValidUIContent guard, a second call before resetUI runs again does nothing.
     */
    private fun onlyResetUI() {
        if (!haveValidUIContent) {
            return
        }
        resetPublisherInfoUI()
        requireView().findViewById<AppBarLayout>(ResourceIds.app_bar_layout).setExpanded(true, false)
        requireView().findViewById<RoundedImageView>(ResourceIds.publisher_avatar_iv).setImageResource(R.drawable.ic_avatar)

        val fragmentManager = childFragmentManager
        for (fragment in fragmentManager.fragments) {
            if (fragment != null) {
                val transaction = fragmentManager.beginTransaction()
                transaction.remove(fragment)
                transaction.commitNow()
            }
        }
        haveValidUIContent = false
    }

    /**
     * Blanks every header field and hides the private/banned layout, the pager and the tab strip.
     * It also drops publisherInfo, so handlers that need a profile do nothing until the next reply
     * is accepted.
     */
    private fun resetPublisherInfoUI() {
        requireView().findViewById<AppCompatImageView>(ResourceIds.publisher_gender_iv).visibility = View.GONE
        publisherInfo = null
        requireView().findViewById<AppCompatTextView>(ResourceIds.follower_count).text = "0"
        requireView().findViewById<AppCompatTextView>(ResourceIds.following_count).text = "0"
        requireView().findViewById<AppCompatTextView>(ResourceIds.likes_count).text = "0"
        requireView().findViewById<AppCompatTextView>(ResourceIds.publisher_name_tv).text = ""
        requireView().findViewById<AppCompatTextView>(ResourceIds.title_publisher_name_tv).text = ""
        requireView().findViewById<LinearLayout>(ResourceIds.publisher_gender_layout).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(ResourceIds.publisher_age_tv).text = ""
        requireView().findViewById<AppCompatTextView>(ResourceIds.publisher_id_tv).text = ""
        requireView().findViewById<TextView>(ResourceIds.publisher_address).text = ""
        requireView().findViewById<TextView>(ResourceIds.publisher_address).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(ResourceIds.iv_verified).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(ResourceIds.publisher_desc_tv).text = ""
        requireView().findViewById<AppCompatTextView>(ResourceIds.publisher_desc_tv).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(ResourceIds.private_account_layout).visibility = View.GONE
        requireView().findViewById<SwipeableViewPager>(ResourceIds.view_pager).visibility = View.GONE
        requireView().findViewById<MagicIndicator>(ResourceIds.tab_magic_indicator).visibility = View.GONE
    }

    /**
     * Asks before removing this publisher from the user's followers. The message uses the
     * profile's takaId, so the method needs publisherInfo and a live activity and returns silently
     * otherwise. Confirming calls deleteFans with the current publisherId.
     */
    private fun showRemoveFollowerDialog() {
        if (!ScreenUtils2.isActivityAlive(activity) || publisherInfo == null) {
            return
        }
        val content = requireActivity().getString(R.string.follower_remove_message, publisherInfo!!.takaId)
        val builder = AlertDialog.Builder(
            requireActivity(), R.style.AlertRedButtonTheme
        )
            .setTitle(R.string.follower_remove_title)
            .setMessage(content)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.remove) { _, _ -> deleteFans(publisherId) }
        builder.create().show()
    }

    /**
     * Opens the action sheet for this publisher. The fan and blocked flags are null while no
     * profile is held. The sheet's link listener calls back into showRemoveFollowerDialog and
     * showBlockDialog, and both return early until publisherInfo is present.
     */
    private fun showShareDialog() {
        val actionSheetFragment = ActionSheetFragment.newInstance(
            UserActionProvider(
                publisherId,
                publisherInfo?.isFan(),
                publisherInfo?.isBlocked()
            ),
            PublisherLinkListener(
                publisherId,
                { showRemoveFollowerDialog() },
                { isBlock: Boolean -> showBlockDialog(isBlock) }),
            fromStack
        )
        FragmentUtils.showFragment(
            childFragmentManager,
            actionSheetFragment,
            "actionDialog"
        )
    }

    /**
     * Marks the avatar decoration from whatever publisherInfo holds at the time of the call.
     * resetUI calls this before the new reply arrives. The whole method is skipped when
     * publisherId is empty.
     */
    private fun updatePublisherAvatar() {
        if (TextUtils.isEmpty(publisherId)) return
        DecorateBadgeUtil.markAvatarDecor(
            activity!!,
            requireView().findViewById<AppCompatImageView>(
                ResourceIds.iv_avatar_decoration
            ), publisherInfo?.avatarDecoration
        )
    }

    /**
     * Receives the result of a follow tap made through AppStateManager.follow. When the result has
     * a toast and a follow value of 1 or 2, and the profile is missing or blocked, the block code
     * goes to 0, the feed fragments reload (unless the value is 2) and a PublisherEvent is posted.
     * Both buttons are then set from result.isFollow and the held fanState: 1 gives state 2 for
     * fanState 0 and state 4 otherwise, 2 gives 5, and any other value gives 1.
     */
    private val followResponse: AppStateManager.FollowListener = object : AppStateManager.FollowListener {
        override fun updateFollowState(publisher: PublisherBean, result: FollowResult) {
            // The answer may arrive after the page is gone; then its views are not touched.
            if (!ScreenUtils2.isFragmentActive(this@PublisherParentFragment)) {
                return
            }
            if (!TextUtils.isEmpty(result.toastMsg)
                && (result.isFollow == 1 || result.isFollow == 2)
            ) {
                if (publisherInfo == null || publisherInfo!!.blocked != 0) {
                    if (publisherInfo != null)
                        publisherInfo!!.blocked = 0
                    // A value of 2 skips the feed reload; only the block code, the event and the
                    // log are updated.
                    if (result.isFollow != 2) {
                        val fragmentManager = childFragmentManager
                        for (fragment in fragmentManager.fragments) {
                            if (fragment is PublisherFeedFragment) {
                                fragment.initData(
                                    if (publisherInfo != null) publisherInfo!!.blocked else 0
                                )
                            }
                        }
                    }
                    EventBus.getDefault().post(PublisherEvent(publisherInfo))

                    WelvilorAnalyticsLogger.logBlockToggleSucceed(
                        4, "follow", publisherInfo?.id,
                        false
                    )
                }
            }
            // With no profile held, oldFanState stays 0, so a follow value of 1 shows button state
            // 2.
            var oldFanState = 0
            if (publisherInfo != null) {
                oldFanState = publisherInfo?.fanState!!
            }
            when (result.isFollow) {
                1 ->
                    if (oldFanState == 0) {
                        requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                            .setFollowState(2)
                        requireView().findViewById<FollowButton>(
                            ResourceIds.title_follow_button
                        ).setFollowState(2)
                    } else {
                        requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                            .setFollowState(4)
                        requireView().findViewById<FollowButton>(
                            ResourceIds.title_follow_button
                        ).setFollowState(4)
                    }
                2 -> {
                    requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                        .setFollowState(5)
                    requireView().findViewById<FollowButton>(ResourceIds.title_follow_button)
                        .setFollowState(5)
                }
                else -> {
                    requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                        .setFollowState(1)
                    requireView().findViewById<FollowButton>(ResourceIds.title_follow_button)
                        .setFollowState(1)
                }
            }
            // Shows publisherInfo.followerCount as it stands at this point; this listener never
            // changes the count itself.
            if (publisherInfo != null) {
                requireView().findViewById<AppCompatTextView>(ResourceIds.follower_count).text =
                    CountFormatter.formatCount(
                        publisherInfo!!.followerCount
                    )
            }
        }
    }

    /**
     * Only the instance whose hashFrom equals the event's value reacts. For example, an event with
     * hashFrom 7 is ignored by an instance created with hash_from 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: ResetPublisherEvent) {
        if (event.hashFrom != hashFrom) return
        resetAndUpdatePublisher(event.feed)
    }

    /**
     * Delivers follow changes made on other screens. updateFollowState ignores them unless they
     * concern the publisher on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        event.publisher?.let { updateFollowState(it) }
    }

    /**
     * Reads only the creation arguments here. The publisher id, name and avatar are read later by
     * resetUI, and newInstance(hashFrom, source, item, stack) does not put them at all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            hashFrom = args.getInt("hash_from", 0)
            source = args.getInt("source", 4)
            targetFeed = args.getParcelable<FeedItem>("feed")
            fromStack = getFromStack()
        }
    }

    /**
     * Undoes what onViewCreated set up. It unregisters from EventBus, cancels the pending request,
     * and drops the tab data and navigator. Because of this, PublisherInfoCallback checks
     * commonNavigator for null before using it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        if (httpTask != null) {
            httpTask!!.cancel()
            httpTask = null
        }
        mDataList = null
        commonNavigator = null
    }

    /**
     * Swiping between the inner tabs is turned off while the fragment is paused and back on in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<SwipeableViewPager>(ResourceIds.view_pager).isCanSwipe =
            false
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SwipeableViewPager>(ResourceIds.view_pager).isCanSwipe =
            true
    }

    /**
     * Sends the remove-follower request for the given id, with a FollowCallback for that id. It
     * throws when the id is null.
     */
    private fun deleteFans(publisherId: String?) {
        val callback = FollowCallback(
            publisherId!!
        )
        WelvilorApi.removeFollower(publisherId, callback)
    }

    /**
     * Logs the click with source 4 and asks for confirmation. isBlock picks the block or unblock
     * wording and the value passed to changeBlock. Nothing happens without a live activity and a
     * held profile.
     */
    private fun showBlockDialog(isBlock: Boolean) {
        if (!ScreenUtils2.isActivityAlive(activity) || publisherInfo == null) {
            return
        }
        if (isBlock) {
            WelvilorAnalyticsLogger.logBlockToggleClicked(
                4,
                publisherId,
                true
            )
            val builder = AlertDialog.Builder(
                requireActivity(), R.style.AlertRedButtonTheme
            ).setTitle(R.string.block_confirm_title)
                .setMessage(R.string.block_confirm_msg)
            builder.setNegativeButton(R.string.cancel, null)
            builder.setPositiveButton(R.string.confirm) { _, _ -> changeBlock(publisherId, true) }
            builder.create().show()
        } else {
            WelvilorAnalyticsLogger.logBlockToggleClicked(
                4,
                publisherId,
                false
            )
            val builder: AlertDialog.Builder = AlertDialog.Builder(
                requireActivity(), R.style.AlertRedButtonTheme
            )
                .setTitle(R.string.unblock_confirm_title)
                .setMessage(R.string.unblock_confirm_msg)
            builder.setNegativeButton(R.string.cancel, null)
            builder.setPositiveButton(R.string.confirm) { _, _ -> changeBlock(publisherId, false) }
            builder.create().show()
        }
    }

    /**
     * Shows the publisher described by bundle; a null bundle only clears the page. Otherwise it
     * stores the id, avatar and name, sets click and scroll handlers, shows the bundle's avatar
     * and name at once, and starts the profile request, whose reply fills everything else. Click
     * handlers are simply set again on each call. Listeners that are added rather than set, on the
     * app bar and the pager, are removed first.
     */
    private fun resetUI(bundle: Bundle?) {
        if (bundle == null) {
            onlyResetUI()
            return
        }
        // A bundle without the key gives an empty id. In that case no request starts, and the
        // child fragments are removed further down.
        publisherId = bundle.getString("publisher_id", "")
        haveValidUIContent = true
        val report = resources.getStringArray(R.array.array_report)
        publisherAvatar = bundle.getString("publisher_avatar")
        publisherName = bundle.getString("publisher_name")

        updatePublisherAvatar()
        // Inside a host that provides pages, back returns to page 0 instead of finishing the
        // activity.
        requireView().findViewById<AppCompatImageView>(ResourceIds.back_iv).setOnClickListener {
            if (activity is ITargetPageProvider) {
                (activity as ITargetPageProvider).switchToPage(0)
            } else {
                activity?.finish()
            }
        }

        requireView().findViewById<AppBarLayout>(ResourceIds.app_bar_layout).setExpanded(true, false)
        // Removes the listener added by the previous call so that only one listener adjusts the
        // alpha values.
        offsetListener?.let { requireView().findViewById<AppBarLayout>(ResourceIds.app_bar_layout).removeOnOffsetChangedListener(it) }
        val offsetChangedListener = object :
                AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // Fades the header into the title bar over the last two fifths of the
                    // collapse. With scroll range R and offset v, the fraction is (5|v| −
                    // 3R)/(2R). For R = 500 it is 0 at v = −300, 0.5 at −400 and 1 at −500, where
                    // the user layout is hidden and the title name and button are opaque. Below
                    // three fifths of the collapse, the header is fully shown and the title items
                    // are hidden.
                    if (abs(verticalOffset).toFloat()
                        >= appBarLayout.totalScrollRange.toFloat() * 3 / 5
                    ) {
                        val offset = (abs((verticalOffset * 5)).toFloat() -
                                appBarLayout.totalScrollRange * 3) / (appBarLayout.totalScrollRange * 2)
                        // Uses view? rather than requireView, so a call made while there is no
                        // view does nothing instead of throwing.
                        view?.findViewById<LinearLayout>(ResourceIds.user_layout)?.alpha =
                            1 - offset
                        view?.findViewById<AppCompatTextView>(ResourceIds.title_publisher_name_tv)?.alpha =
                            offset
                        view?.findViewById<FollowButton>(ResourceIds.title_follow_button)?.alpha =
                            offset
                    } else {
                        view?.findViewById<LinearLayout>(ResourceIds.user_layout)?.alpha =
                            1.0f
                        view?.findViewById<AppCompatTextView>(ResourceIds.title_publisher_name_tv)?.alpha =
                            0.0f
                        view?.findViewById<FollowButton>(ResourceIds.title_follow_button)?.alpha =
                            0.0f
                    }
                }
            }
        offsetListener = offsetChangedListener
        requireView().findViewById<AppBarLayout>(ResourceIds.app_bar_layout).addOnOffsetChangedListener(offsetChangedListener)

        requireView().findViewById<AppCompatImageView>(ResourceIds.iv_share).setOnClickListener {
            showShareDialog()
        }
        // Both follow buttons send the same request with source 4. publisherInfo may still be null
        // at this point, and the result comes back in followResponse.
        requireView().findViewById<FollowButton>(ResourceIds.follow_button).setOnClickListener {
            AppStateManager.follow(
                activity,
                childFragmentManager,
                4,
                null,
                publisherInfo,
                fromStack,
                followResponse
            )
        }
        requireView().findViewById<FollowButton>(ResourceIds.title_follow_button).setOnClickListener {
            AppStateManager.follow(
                activity,
                childFragmentManager,
                4,
                null,
                publisherInfo,
                fromStack,
                followResponse
            )
        }
        // Needs a held profile. The dialog shows the profile's name and its formatted
        // beLikedCount.
        requireView().findViewById<LinearLayout>(ResourceIds.likes_layout).setOnClickListener {
            if (publisherInfo != null && activity != null) {
                val d = TotalLikesDialog(
                    activity!!,
                    publisherInfo?.name!!,
                    CountFormatter.formatCount(
                        publisherInfo?.beLikedCount!!
                    )
                )
                d.show()
            }
        }

        // Shows the avatar from the bundle right away, cropped to a circle. PublisherInfoCallback
        // later loads the profile's avatar into the same view.
        GlideApp.with(this).load(publisherAvatar)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.ic_avatar_gray)
                .error(R.drawable.ic_avatar)
                .apply(RequestOptions.circleCropTransform()).into(
                        requireView().findViewById<RoundedImageView>(ResourceIds.publisher_avatar_iv)
                )
        val paint: TextPaint = requireView().findViewById<AppCompatTextView>(ResourceIds.publisher_name_tv).paint
        paint.isFakeBoldText = true
        requireView().findViewById<AppCompatTextView>(ResourceIds.publisher_name_tv).text = publisherName
        // The reply is handled by PublisherInfoCallback. When accepted, it rebuilds the tab titles
        // again through notifyDataSetChanged.
        loadPublisherInfo(publisherId)
        // With no id nothing was requested, so the previous publisher's video and like pages are
        // removed rather than left on screen.
        if (TextUtils.isEmpty(publisherId)) {
            val fragmentManager = childFragmentManager
            for (fragment in fragmentManager.fragments) {
                if (fragment != null) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.remove(fragment)
                    transaction.commitNow()
                }
            }
        }
        // The adapter's getCount and title views read mDataList, so it must be set before
        // initMagicIndicator runs.
        channels = resources.getStringArray(R.array.array_publisher_type)
        mDataList = Arrays.asList(*channels).toMutableList()
        initMagicIndicator()
    }

    /**
     * Applies a follow change made elsewhere to the publisher on screen. It returns unless the ids
     * match and the follow state differs from the held one, so the event posted after changeBlock
     * updates followState stops here. The branch depends on the main button. If it shows 1, the
     * count rises when the new state is 1, and the buttons become 2 or 4 by fanState. Otherwise
     * the count falls when the new state is not 1, and the buttons become 1. Example: count 10,
     * button 1, new state 1, fanState 0 gives count 11, state 2.
     */
    private fun updateFollowState(newInfo: PublisherBean) {
        if (publisherInfo == null || !TextUtils.equals(publisherInfo!!.id, newInfo.id)) {
            return
        }
        val oldFanState = if (publisherInfo != null) publisherInfo?.fanState!! else 0
        val newFollowState = newInfo.followState
        if (publisherInfo != null && newFollowState == publisherInfo!!.followState) {
            return
        }
        if (requireView().findViewById<FollowButton>(ResourceIds.follow_button).getFollowState() == 1) {
            if (publisherInfo != null && newFollowState == 1) {
                publisherInfo!!.followState = newFollowState
                publisherInfo!!.followerCount += 1
            }
            if (oldFanState == 0) {
                requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                    .setFollowState(2)
                requireView().findViewById<FollowButton>(ResourceIds.title_follow_button)
                    .setFollowState(2)
            } else {
                requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                    .setFollowState(4)
                requireView().findViewById<FollowButton>(ResourceIds.title_follow_button)
                    .setFollowState(4)
            }

        } else {
            if (publisherInfo != null && newFollowState != 1) {
                publisherInfo!!.followState = newFollowState
                publisherInfo!!.followerCount -= 1
            }
            requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                .setFollowState(1)
            requireView().findViewById<FollowButton>(ResourceIds.title_follow_button)
                .setFollowState(1)
        }
        if (publisherInfo != null) {
            requireView().findViewById<AppCompatTextView>(ResourceIds.follower_count).text =
                CountFormatter.formatCount(
                    publisherInfo!!.followerCount
                )
        }
    }

    /**
     * Cancels any earlier request first, even when the new id is empty and no new request starts.
     * The callback is given the requested id so that its reply can be matched against publisherId
     * when it arrives.
     */
    private fun loadPublisherInfo(publisherId: String?) {
        if (httpTask != null) {
            httpTask!!.cancel()
            httpTask = null
        }
        if (TextUtils.isEmpty(publisherId)) {
            return
        }
        val callback = PublisherInfoCallback(
            publisherId!!
        )
        httpTask = WelvilorApi.getPublisher(publisherId, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_publisher_parent, container, false)
    }

    /**
     * When the status bar is translucent and the host provides pages, the content's bottom margin
     * is set to the status bar height and the app bar's top margin to the same value. The page is
     * then filled from the arguments. The EventBus registration that follows is paired with the
     * unregister in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ScreenUtils2.isStatusBarTranslucent() && activity is ITargetPageProvider) {
            val appBarLayoutParams =
                requireView().findViewById<View>(ResourceIds.app_bar_layout).layoutParams as CoordinatorLayout.LayoutParams
            val layoutParams =
                requireView().findViewById<View>(ResourceIds.content).layoutParams as CoordinatorLayout.LayoutParams
            if (ScreenUtils2.isStatusBarTranslucent()) {
                layoutParams.bottomMargin = ScreenUtils2.getStatusBarHeight(
                    App.getContext(), ScreenUtils2.dpToPx(24f)
                )
                appBarLayoutParams.topMargin = layoutParams.bottomMargin
            }

            requireView().findViewById<View>(ResourceIds.app_bar_layout).layoutParams =
                appBarLayoutParams
            requireView().findViewById<View>(ResourceIds.content).layoutParams = layoutParams
        }
        resetUI(arguments)
        EventBus.getDefault().register(this)
    }

    /**
     * This fragment listens to the host pager. When page 1 is selected, it turns targetFeed's
     * publisher into arguments and reloads. For example, after a ResetPublisherEvent targetFeed
     * holds the new feed item, so selecting page 1 shows that item's publisher. Selecting any
     * other page changes nothing.
     */
    override fun onPageSelected(position: Int) {
        if (position == 1) {
            updateArguments(targetFeed?.publisher)
            resetUI(arguments)
            WelvilorAnalyticsLogger.logPublisherItemClicked(
                targetFeed,
                source
                , fromStack
            )
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Sends the block or unblock request. On a reply whose status is "ok", it updates the held
     * block code, follow state and buttons, reloads the feed fragments, posts PublisherEvent and
     * shows a toast. Any other reply, or an error, shows the failed toast. onSuccess returns early
     * once the fragment is no longer active, but onError shows its toast regardless.
     */
    private fun changeBlock(publisherId: String?, isBlock: Boolean) {
        WelvilorApi.setBlocked(publisherId, isBlock,
            object : BaseResultHandler<JSONObject?>() {
                override fun onSuccess(json: JSONObject?) {
                    if (!ScreenUtils2.isFragmentActive(this@PublisherParentFragment)) {
                        return
                    }
                    if (Objects.equals(
                            json?.optString("status"), "ok"
                        )
                    ) {
                        // Worked examples for the code below: blocking turns 1 into 3 and 0 into
                        // 2; unblocking turns 3 into 1 and 2 into 0.
                        publisherInfo?.run {
                            // 1 and 3 keep the fan flag, 2 and 3 mark the block
                            blocked = if (isBlock) {
                                if (blocked == 1 || blocked == 3) 3 else 2
                            } else {
                                if (blocked == 1 || blocked == 3) 1 else 0
                            }
                            // Blocking also ends a follow. When the held followState is 1, or the
                            // button shows any state other than 1, followState becomes 0 and both
                            // buttons show 1. PublisherEvent2 then carries the bean to other
                            // screens, and its return to updateFollowState here stops at the
                            // unchanged-state check.
                            if (isBlock && (followState == 1 || requireView().findViewById<FollowButton>(
                                    ResourceIds.follow_button
                                ).getFollowState() != 1)
                            ) {
                                followState = 0
                                requireView().findViewById<FollowButton>(ResourceIds.follow_button)
                                    .setFollowState(1)
                                requireView().findViewById<FollowButton>(
                                    ResourceIds.title_follow_button
                                ).setFollowState(1)
                                PublisherEvent2.publish(this)
                            }
                        }

                        // Each feed fragment gets the new block code, or 0 when no profile is
                        // held.
                        val fragmentManager = childFragmentManager
                        for (fragment in fragmentManager.fragments) {
                            if (fragment is PublisherFeedFragment) {
                                fragment.initData(
                                    if (publisherInfo != null) publisherInfo!!.blocked else 0
                                )
                            }
                        }
                        EventBus.getDefault().post(PublisherEvent(publisherInfo))
                        if (isBlock) {
                            ToastUtils.showToast(R.string.blocked_tips)
                        } else {
                            ToastUtils.showToast(R.string.unblocked_tips)
                        }
                        // Logged with source 35 and "action", unlike the follow path, which logs 4
                        // and "follow".
                        WelvilorAnalyticsLogger.logBlockToggleSucceed(
                            35, "action",
                            publisherInfo?.id, isBlock
                        )
                    } else {
                        ToastUtils.showToast(R.string.failed)
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    ToastUtils.showToast(R.string.failed)
                }
            })
    }

    /**
     * Collapsed shows 3 lines and expanded 10. isDescriptionCollapsed and the see-more label and arrow are
     * kept in step.
     */
    internal fun showDescription(collapse: Boolean, tv: TextView) {
        if (collapse) {
            isDescriptionCollapsed = true
            tv.maxLines = 3
            requireView().findViewById<AppCompatTextView>(ResourceIds.tv_see_more).text =
                getString(R.string.see_more)
            requireView().findViewById<AppCompatTextView>(ResourceIds.tv_see_more).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_solid_arrow_down,
                0
            )
        } else {
            isDescriptionCollapsed = false
            tv.maxLines = 10
            requireView().findViewById<AppCompatTextView>(ResourceIds.tv_see_more).text =
                getString(R.string.see_less)
            requireView().findViewById<AppCompatTextView>(ResourceIds.tv_see_more).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_solid_arrow_up,
                0
            )
        }
    }

    /**
     * Prepares for another publisher. It clears the page and keeps the new feed for the next
     * onPageSelected(1). It also empties publisherId, so a reply still pending for the old id
     * fails the callback's check and is dropped.
     */
    private fun resetAndUpdatePublisher(feedItem: FeedItem?) {
        onlyResetUI()
        targetFeed = feedItem
        publisherId = null
    }

    /**
     * Rewrites the arguments for bean. Existing arguments are cleared except for the from stack,
     * which is put back, and then the id, avatar and name are added. If there are no arguments, a
     * new bundle is set only while state is not saved, because Fragment.setArguments throws after
     * that. A null bean leaves existing arguments with no id, so the next resetUI loads nothing.
     * For source 10, two entries are pushed onto the stack from getFromStack; otherwise one.
     */
    private fun updateArguments(bean: PublisherBean?) {
        val fromStack = getFromStack()
        val args = arguments
        if (args != null) {
            args.clear()
            FromStack.putToBundle(args, fromStack)
        }
        if (bean != null) {
            val newArgs = Bundle()
            newArgs.putString("publisher_id", bean.id)
            newArgs.putString("publisher_avatar", bean.avatar)
            newArgs.putString("publisher_name", bean.name)
            val oldBundle = arguments
            if (oldBundle != null) {
                arguments!!.putAll(newArgs)
            } else if (!isStateSaved) {
                arguments = newArgs
            }


            this.fromStack = if (source == 10) {
                fromStack
                        .newAndPush(FromFactory.trendingPlayback(targetFeed?.id))
                        .newAndPush(FromFactory.publisher(bean.id))
            } else {
                fromStack.newAndPush(FromFactory.publisher(bean.id))
            }
        }
    }

    /**
     * Two pages: 0 holds the publisher's videos and 1 the liked items, both built for the current
     * publisherId and block code. Behavior 1 of FragmentStatePagerAdapter resumes only the current
     * page. getItem throws when publisherId or showLikeList is null, and this adapter is only
     * created inside an accepted PublisherInfoCallback reply.
     */
    private inner class ViewPagerAdapter(
        fm: FragmentManager, private val availableForLike: Int,
        private val mStack: FromStack?
    ) : FragmentStatePagerAdapter(
        fm, 1
    ) {
        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): Any {
            // instantiateItem can return a page made earlier without calling getItem, so the
            // current block code is written into its arguments on every call. A page with no
            // arguments is left unchanged.
            val f = super.instantiateItem(container, position) as Fragment
            if (f.arguments != null) {
                f.requireArguments().putInt("block", availableForLike)
            }
            return f
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                PublisherVideoFragment.newInstance(
                    publisherId!!,
                    availableForLike,
                    mStack
                )
            } else {
                PublisherLikeFragment.newInstance(
                    publisherId!!,
                    availableForLike,
                    publisherInfo?.showLikeList!!, mStack
                )
            }
        }
    }

    /**
     * Looks up a view in this fragment's view and casts it to the caller's type. It throws once
     * the view is gone.
     */
    internal fun <T : View> findView(id: Int): T = requireView().findViewById(id)

    /** Hides the previous publisher's event banner and badge before the new ones are marked. */
    private fun resetEvents() {
        findView<View>(R.id.iv_events_banner).visibility = View.GONE
        findView<View>(R.id.publisher_badge_tv).visibility = View.GONE
    }

    /**
     * Handles the profile reply for requestedPublisherId. The fragment and publisherId properties
     * expose the outer fragment and its current id, which can differ from the requested one.
     */
    inner class PublisherInfoCallback internal constructor(private val requestedPublisherId: String) :
        DefaultCallback<PublisherBean>() {
        val fragment: PublisherParentFragment get() = this@PublisherParentFragment
        val publisherId: String? get() = this@PublisherParentFragment.publisherId

        override fun onSuccess(publisherBean: PublisherBean?) {
            // Cleared first, because this task has finished whether or not its reply is accepted.
            httpTask = null
            // Ignore the result if the screen is gone or another publisher was requested meanwhile
            if (publisherBean != null && ScreenUtils2.isActivityAlive(activity) && !TextUtils.isEmpty(
                    publisherId
                ) && TextUtils.equals(requestedPublisherId, publisherId)
            ) {
                // From here on the reply is accepted. The page is filled from this bean, and later
                // taps use it through publisherInfo.
                publisherInfo = publisherBean
                val loginInfo = UserManager.getUserInfo()
                val isSelf = TextUtils.equals(loginInfo?.id, publisherBean.id)
                // On the user's own profile the follow buttons are left unchanged. Otherwise
                // followState 0 maps to button state 1 and followState 2 maps to 5. Any other
                // followState gives 2 when fanState is 0 and 4 otherwise; for example, followState
                // 1 with fanState 1 shows 4.
                if (!isSelf) {
                    when {
                        publisherBean.followState == 0 -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                1
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                1
                            )
                        }
                        publisherBean.followState == 2 -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                5
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                5
                            )
                        }
                        publisherBean.fanState == 0 -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                2
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                2
                            )
                        }
                        else -> {
                            (findView(R.id.follow_button) as FollowButton).setFollowState(
                                4
                            )
                            (findView(R.id.title_follow_button) as FollowButton).setFollowState(
                                4
                            )
                        }
                    }
                }
                (findView(R.id.follower_count) as AppCompatTextView).text =
                    CountFormatter.formatCount(publisherBean.followerCount)
                (findView(R.id.following_count) as AppCompatTextView).text =
                    CountFormatter.formatCount(publisherBean.followingCount)
                (findView(R.id.likes_count) as AppCompatTextView).text =
                    CountFormatter.formatCount(publisherBean.beLikedCount)
                (findView(R.id.follower_layout) as LinearLayout).setOnClickListener(
                    FollowersClickListener(
                        this, publisherBean
                    )
                )
                (findView(R.id.following_layout) as LinearLayout).setOnClickListener(
                    FollowingClickListener(
                        this, publisherBean
                    )
                )
                // Exactly one of three layouts results: a banned notice when disabled is 1, a lock
                // notice for a private account whose followState is not 1, or the tabs and pager.
                // Only the last case builds a new adapter, rebuilds the tab titles and goes to
                // page 0.
                when {
                    publisherBean.disabled == 1 -> {
                        (findView(R.id.private_account_layout) as NestedScrollView).visibility =
                            View.VISIBLE
                        (findView(R.id.view_pager) as SwipeableViewPager).visibility = View.GONE
                        (findView(R.id.tab_magic_indicator) as MagicIndicator).visibility =
                            View.GONE
                        (findView(R.id.iv_lock) as AppCompatImageView).setImageResource(R.drawable.ic_banned_big)
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(com.next.innovation.takatak.lite.R.dimen.sp14)
                                .toFloat()
                        )
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setText(com.next.innovation.takatak.lite.R.string.publisher_disabled_title)
                        (findView(R.id.tv_tip_subtitle) as AppCompatTextView).visibility =
                            View.GONE
                    }
                    publisherBean.isPrivateAccount() && publisherBean.followState != 1 -> {
                        (findView(R.id.private_account_layout) as NestedScrollView).visibility =
                            View.VISIBLE
                        (findView(R.id.view_pager) as SwipeableViewPager).visibility = View.GONE
                        (findView(R.id.tab_magic_indicator) as MagicIndicator).visibility =
                            View.GONE
                        (findView(R.id.iv_lock) as AppCompatImageView).setImageResource(R.drawable.ic_circle_lock)
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(com.next.innovation.takatak.lite.R.dimen.sp20)
                                .toFloat()
                        )
                        (findView(R.id.tv_tip_title) as AppCompatTextView).setText(com.next.innovation.takatak.lite.R.string.private_account_a_upper)
                        (findView(R.id.tv_tip_subtitle) as AppCompatTextView).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        (findView(R.id.private_account_layout) as NestedScrollView).visibility =
                            View.GONE
                        (findView(R.id.view_pager) as SwipeableViewPager).visibility = View.VISIBLE
                        (findView(R.id.tab_magic_indicator) as MagicIndicator).visibility =
                            View.VISIBLE
                        (findView(R.id.view_pager) as SwipeableViewPager).offscreenPageLimit = 2
                        (findView(R.id.view_pager) as SwipeableViewPager).adapter =
                            ViewPagerAdapter(
                                childFragmentManager,
                                publisherBean.blocked,
                                fromStack
                            )
                        // Rebuilds the titles now that publisherInfo holds showLikeList. The
                        // navigator is null after onDestroyView.
                        if (commonNavigator != null) {
                            commonNavigator!!.notifyDataSetChanged()
                        }
                        (findView(R.id.view_pager) as SwipeableViewPager).currentItem = 0
                    }
                }
                // Replaces the avatar taken from the bundle. The placeholder and error images
                // differ for the user's own profile.
                GlideApp.with(this@PublisherParentFragment)
                    .load(publisherBean.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(
                        if (isSelf) com.next.innovation.takatak.lite.R.drawable.ic_avatar_gray else com.next.innovation.takatak.lite.R.drawable.ic_avatar
                    )
                    .error(if (isSelf) com.next.innovation.takatak.lite.R.drawable.ic_avatar_gray else com.next.innovation.takatak.lite.R.drawable.ic_avatar)
                    .centerCrop()
                    .into(findView(R.id.publisher_avatar_iv) as RoundedImageView)
                (findView(R.id.publisher_name_tv) as AppCompatTextView).text =
                    publisherBean.name
                (findView(R.id.title_publisher_name_tv) as AppCompatTextView).text =
                    publisherBean.name
                // Gender codes "1", "2" and "3" pick an icon. Any other value, null included,
                // hides the icon.
                val hasGender = when (publisherBean.gender) {
                    "1" -> {
                        (findView(R.id.publisher_gender_iv) as AppCompatImageView).setImageResource(
                            R.drawable.ic_gender_male
                        )
                        true
                    }
                    "2" -> {
                        (findView(R.id.publisher_gender_iv) as AppCompatImageView).setImageResource(
                            R.drawable.ic_gender_female
                        )
                        true
                    }
                    "3" -> {
                        (findView(R.id.publisher_gender_iv) as AppCompatImageView).setImageResource(
                            R.drawable.ic_gender_other
                        )
                        true
                    }
                    else -> false
                }
                (findView(R.id.publisher_gender_iv) as AppCompatImageView).visibility =
                    if (hasGender) View.VISIBLE else View.GONE
                // The gender and age row is hidden only when there is neither a birthday nor a
                // gender. Inside the row, the age appears only when calculateAge returns a
                // positive value and the birthday is not hidden. For example, a positive age with
                // isHideBirthday true shows the row, with its icon if any, but no age.
                if (TextUtils.isEmpty(publisherBean.birthday) && !hasGender) {
                    (findView(R.id.publisher_gender_layout) as LinearLayout).visibility =
                        View.GONE
                } else {
                    (findView(R.id.publisher_gender_layout) as LinearLayout).visibility =
                        View.VISIBLE
                    val age = RelativeTimeUtils.calculateAge(publisherBean.birthday)
                    if (age > 0 && !publisherBean.isHideBirthday()) {
                        (findView(R.id.publisher_age_tv) as AppCompatTextView).visibility =
                            View.VISIBLE
                        (findView(R.id.publisher_age_tv) as AppCompatTextView).text =
                            resources.getQuantityString(
                                com.next.innovation.takatak.lite.R.plurals.years_old,
                                age,
                                age
                            )
                    } else {
                        (findView(R.id.publisher_age_tv) as AppCompatTextView).visibility =
                            View.GONE
                    }
                }
                val descriptionTV = findView(R.id.publisher_desc_tv) as AppCompatTextView
                descriptionTV.setText(publisherBean.introduction)
                // resetPublisherInfoUI hides it between publishers.
                descriptionTV.visibility = View.VISIBLE
                // An empty introduction posts CollapseTextRunnable to the text view's queue and
                // hides the see-more label. Otherwise the text starts collapsed at 3 lines, and a
                // layout listener is added for this bean.
                if (TextUtils.isEmpty(publisherBean.introduction)) {
                    descriptionTV.post(CollapseTextRunnable(descriptionTV))
                    (findView(R.id.tv_see_more) as AppCompatTextView).visibility = View.GONE
                } else {
                    showDescription(true, descriptionTV)
                    descriptionTV.viewTreeObserver.addOnGlobalLayoutListener(
                        TextLayoutListener(
                            descriptionTV, this,
                            publisherBean
                        )
                    )
                }
                val addressTV = findView(R.id.publisher_address) as TextView
                if (!TextUtils.isEmpty(publisherBean.country)) {
                    addressTV.setText(publisherBean.country)
                    addressTV.visibility = View.VISIBLE
                } else {
                    addressTV.visibility = View.GONE
                }
                (findView(R.id.iv_verified) as AppCompatImageView).visibility =
                    if (publisherBean.isVerified()) View.VISIBLE else View.GONE
                // The label is built from the takatak_id string with the takaId, and taps go to
                // ShareClickListener. It is hidden when takaId is empty.
                val takaIdTV = findView(R.id.publisher_id_tv) as AppCompatTextView
                if (!TextUtils.isEmpty(publisherBean.takaId)) {
                    val takaId = publisherBean.takaId
                    takaIdTV.setText(String.format(resources.getString(com.next.innovation.takatak.lite.R.string.takatak_id), takaId))
                    takaIdTV.setOnClickListener(
                        ShareClickListener(
                            takaId, this,
                            publisherBean
                        )
                    )
                    takaIdTV.visibility = View.VISIBLE
                } else {
                    takaIdTV.visibility = View.GONE
                }
                // The previous publisher's banner and badge are hidden first. markBanner and
                // markBadge then mark them for this bean.
                resetEvents()
                DecorateBadgeUtil.markBanner(
                    activity!!,
                    findView(R.id.iv_events_banner) as AppCompatImageView,
                    publisherBean.event,
                    fromStack
                )
                DecorateBadgeUtil.markBadge(
                    activity!!,
                    findView(R.id.publisher_badge_tv) as TextView,
                    publisherBean.badgeBean
                )
            }
        }

        /**
         * On failure only the task is cleared and the error logged. The page keeps what resetUI
         * showed.
         */
        override fun onError(errCode: Int, errMsg: String?) {
            httpTask = null
            Logger.debug("PublisherActivity", "loadPublisherInfoError=$errMsg")
        }
    }

    companion object {
        /**
         * Builds arguments with hash_from, source and feed but no publisher id, so the first
         * resetUI loads nothing. The publisher appears once onPageSelected(1) turns the feed's
         * publisher into arguments.
         */
        fun newInstance(
            hashFrom: Int, source: Int,
            item: FeedItem?, stack: FromStack?
        ): PublisherParentFragment {
            val args = Bundle()
            args.putInt("hash_from", hashFrom)
            args.putInt("source", source)
            args.putParcelable("feed", item)
            return newInstance(args, stack)
        }

        /**
         * Adds the from stack to args, or to a new bundle when args is null, and attaches the
         * result to a new fragment.
         */
        fun newInstance(args: Bundle?, stack: FromStack?): PublisherParentFragment {
            val arguments = args ?: Bundle()
            FromStack.putToBundle(arguments, stack)
            val fragment = PublisherParentFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
