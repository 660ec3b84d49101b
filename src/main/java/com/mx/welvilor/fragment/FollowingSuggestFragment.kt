/*
 * Shows one suggested publisher card: avatar, name, id, a follow button and a looping preview
 * video on a texture view. newInstance packs the FeedItem, position and origin into arguments. The
 * view lifecycle then runs in order: onViewCreated sets viewReady, onActivityCreated reads the
 * arguments, fills the UI and builds a VideoPlayer, and onDestroyView releases the player. Play
 * and pause follow visibility through setUserVisibleHint and the player callbacks. Follow state
 * stays in sync in two ways: the listener passed to AppStateManager.route, and PublisherEvent2
 * messages from EventBus.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.App
import com.mx.welvilor.BaseApp
import com.mx.welvilor.GlideApp
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.AppStateManager
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.player.BasePlayer
import com.mx.welvilor.player.VideoPlayer
import com.mx.welvilor.player.PlayerManager
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.GestureTouchListener
import com.mx.welvilor.listener.ThrottledClickListener
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.FollowResult
import com.mx.welvilor.module.PlayInfo
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.preload.VideoCacheManager
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.view.AspectRatioTextureView
import com.mx.welvilor.view.FollowButton
import com.next.innovation.takatak.lite.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowingSuggestFragment : FromStackFragment(), View.OnClickListener, BasePlayer.Listener, BasePlayer.Output,
    VideoPlayer.PriorityProvider {

    /**
     * Runs on the main thread. The fragment registers in onCreate, registers again in
     * onViewCreated if needed, and unregisters in onDestroyView, so events only arrive while a
     * view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        updateFollowState(event.publisher)
    }

    /**
     * initializePlayer builds nothing while this is false, so a player can only exist between
     * onViewCreated and onDestroyView.
     */
    private var viewReady = false

    /**
     * Stays 0 until readArguments runs; readArguments falls back to -1 when the key is missing.
     */
    private var fromType = 0

    private var player: VideoPlayer? = null

    private var feedItem: FeedItem? = null

    /**
     * When this is 0, the first rendered frame reports play position 0 to VideoCacheManager.
     */
    private var position = -1

    /**
     * Result callback for follow actions started from the follow button; results that arrive while
     * the fragment is not visible and alive are dropped.
     */
    private val followListener = object : AppStateManager.FollowListener {
        override fun updateFollowState(publisher: PublisherBean, result: FollowResult) {
            val fragment = this@FollowingSuggestFragment
            if (!ScreenUtils2.isFragmentVisibleAndAlive(fragment)) {
                return
            }
            // Defaults to 0 when the item has no publisher; it selects button state 4 instead of 2
            // on a successful follow.
            val fanState = if (feedItem?.publisher != null) feedItem?.publisher?.fanState!! else 0
            // Case 1 marks the publisher followed and adds one follower, so 10 becomes 11. Case 2
            // only sets button state 5. Any other value marks it unfollowed and subtracts one.
            // Only cases 1 and 2 send ForceRefreshCommand.
            when (result.isFollow) {
                1 -> {
                    if (feedItem?.publisher != null) {
                        feedItem?.publisher?.followState = 1
                        feedItem?.publisher!!.followerCount = feedItem?.publisher!!.followerCount + 1
                    }
                    if (fanState == 0) {
                        view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(2)
                    } else {
                        view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(4)
                    }
                    FollowingFragment.ForceRefreshCommand().onEvent()
                }
                2 -> {
                    view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(5)
                    FollowingFragment.ForceRefreshCommand().onEvent()
                }
                else -> {
                    if (feedItem?.publisher != null) {
                        feedItem?.publisher?.followState = 0
                        feedItem?.publisher!!.followerCount = feedItem?.publisher!!.followerCount - 1
                    }
                    view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(1)
                }
            }

        }

    }

    /**
     * Keys match newInstance. Called from onActivityCreated and again when the "_re_init_" flag is
     * seen.
     */
    private fun readArguments() {
        arguments?.let {
            feedItem = it.getParcelable("data")
            position = it.getInt("position", -1)
            fromType = it.getInt("from_type", -1)
        }
    }

    /**
     * Keeps the screen on exactly when playback is requested. Returns true only when the player
     * state actually changed: a request for true while already playing returns false.
     */
    private fun doSetPlayWhenReady(playWhenReady: Boolean): Boolean {
        setKeepScreenOn(playWhenReady)
        if (!playWhenReady) {
            if (player!!.isPlaying) {
                player!!.pause()
                return true
            }
        } else {
            if (player!!.isPaused) {
                player!!.play()
                return true
            }
        }
        return false
    }

    /**
     * The result ignores isHidden and userVisibleHint, which are only logged.
     */
    private fun isFragmentVisibleResumed(): Boolean {
        val isVisibleToUser = isAdded && isResumed && isVisible
        Logger.debug(TAG, "isFragmentVisibleResumed=${isAdded}\t${isResumed}\t${isVisible}\t${isHidden}\t$userVisibleHint")
        return isVisibleToUser
    }

    /**
     * Safe to call before the player exists or after release; it then returns false.
     */
    fun setPlayWhenReady(playWhenReady: Boolean): Boolean {
        return if (player != null) {
            doSetPlayWhenReady(playWhenReady)
        } else {
            false
        }
    }

    /**
     * Calls the base setUserVisibleHint directly, so this class's override (re-init, lazy player
     * creation, seek to 0) is skipped before playback is forced.
     */
    fun forcePlayBackWhenSelected() {
        if (player == null) {
            return
        }
        super.setUserVisibleHint(true)
        doSetPlayWhenReady(true)
    }

    /**
     * Passed to the player through setPriorityProvider: 1 while resumed, otherwise 0.
     */
    override fun getPriority(): Int {
        return if (isResumed) {
            1
        } else {
            0
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.container_layout -> {
                // Throws if feedItem is null, for example after onDestroyView has cleared it.
                feedItem!!.run {
                    PublisherActivity.start(requireActivity(), ownerId, ownerAvatar, ownerName, fromStack)
                }
                WelvilorAnalyticsLogger.logPublisherItemClicked(feedItem, fromType, fromStack)
            }
            R.id.follow_button -> {
                // followListener receives the result of this call.
                AppStateManager.route(activity, fragmentManager, fromType, feedItem?.id, feedItem?.publisher, fromStack, followListener)
            }
        }
    }

    /**
     * Each view gets its own ThrottledClickListener wrapping this fragment's onClick.
     */
    private fun setOnClickListeners(vararg views: View) {
        for (v in views) {
            v.setOnClickListener(ThrottledClickListener(this))
        }
    }

    private fun hideBlackMask() {
        view?.findViewById<View?>(R.id.v_black_mask)?.visibility = View.GONE
    }

    /**
     * The play info is computed before the viewReady check; without a feedItem it falls back to
     * PlayInfo(""). The parent fragment is preferred as the player's owner, with the activity used
     * only when there is no parent.
     */
    private fun initializePlayer() {
        val playInfo = if (feedItem != null) feedItem!!.getAppropriatePlayInfoWithoutAV1() else PlayInfo("")

        if (!viewReady) {
            return
        }
        player = PlayerManager.PlayerBuilder()
            .apply {
                setPlayInfos(listOf(playInfo))
                val parent = this@FollowingSuggestFragment.parentFragment
                if (parent != null) {
                    setFragment(parent)
                } else {
                    setActivity(this@FollowingSuggestFragment.activity)
                }
                setListener(this@FollowingSuggestFragment)
                setContext(App.getApp())
            }.build() as VideoPlayer?

        player?.apply {
            setPriorityProvider(this@FollowingSuggestFragment)
            // These flags are set on the fresh player before the video view is bound and play() is
            // called.
            setPaused(true)
            setPrepared(false)
            addListener(this@FollowingSuggestFragment)
            setProgressTracking(false)
            setVideoView(this@FollowingSuggestFragment.view?.findViewById(R.id.suggest_player_view))
            play()
        }
    }

    /**
     * Clearing the field turns setPlayWhenReady into a no-op and lets a later
     * setUserVisibleHint(true) build a new player.
     */
    private fun releasePlayer() {
        player?.let {
            it.release()
            player = null
        }
    }

    /**
     * Brings playback back in line with visibility whenever the player reports it has played.
     */
    override fun onPlayed(player: BasePlayer?, duration: Long, position: Long) {
        if (isFragmentVisibleResumed()) {
            setPlayWhenReady(true)
        } else {
            setPlayWhenReady(false)
        }
    }

    /**
     * Removes the mask once video is visible. A fragment that is not on screen cancels any pending
     * seek instead of playing.
     */
    override fun onRenderedFirstFrame(mxPlayerBase: BasePlayer?) {
        hideBlackMask()
        if (isFragmentVisibleResumed()) {
            setPlayWhenReady(true)
        } else {
            this.player!!.cancelPendingSeek()
        }
        if (position == 0) {
            VideoCacheManager.getInstance(BaseApp.getAppContext()).setPlayPosition(0)
        }
    }

    /**
     * The mask is also removed as soon as buffering ends, even if no frame callback has arrived
     * yet.
     */
    override fun onBufferingChanged(player: BasePlayer?, buffering: Boolean) {
        if (!buffering) {
            hideBlackMask()
        }
    }

    /**
     * This and the following empty bodies satisfy the player listener interfaces;
     * onDetachFromContext is declared without override.
     */
    override fun onProgressUpdated(player: BasePlayer?, duration: Long, position: Long, buffered: Long) {
    }

    override fun onOutputReady(player: BasePlayer?) {
    }

    fun onDetachFromContext(player: BasePlayer?) {
    }

    override fun onPaused(player: BasePlayer?) {
    }

    override fun onError(player: BasePlayer?, throwable: Throwable?) {
    }

    override fun onEnded(player: BasePlayer?) {
    }

    /**
     * The flag is set on the texture view, so it only has effect while that view is attached.
     */
    private fun setKeepScreenOn(keepScreenOn: Boolean) {
        view?.findViewById<TextureView?>(R.id.suggest_player_view)?.keepScreenOn = keepScreenOn
    }

    /**
     * The "_re_init_" path takes precedence and returns early. The flag is removed first, so it
     * runs once per time it is set: reload arguments, redraw, and switch the existing player to
     * the new item.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val arg = arguments
        if (arg != null && arg.getBoolean("_re_init_", false)) {
            // reset fragment to correct show.
            arg.remove("_re_init_")
            readArguments()
            resetUI()
            if (player != null && feedItem != null) {
                player!!.switchPlayInfo(feedItem!!.getAppropriatePlayInfoWithoutAV1())
                setPlayWhenReady(true)
            }
            return
        }
        // Showing creates the player lazily; hiding rewinds it.
        if (isVisibleToUser) {
            if (player == null) {
                initializePlayer()
            }
        } else {
            resetPlayBackPosition()
        }
    }

    /**
     * Seeks to 0 only while the host activity is RESUMED, so a hint change during pause or
     * teardown leaves the position untouched.
     */
    private fun resetPlayBackPosition() {
        activity?.let {
            val state = it.lifecycle.currentState
            if (state == Lifecycle.State.RESUMED) {
                player?.seekTo(0)
            }
        }
    }

    private fun showBlackMask() {
        view?.findViewById<View?>(R.id.v_black_mask)?.visibility = View.VISIBLE
    }

    /**
     * Shows the black mask until the first frame or the end of buffering hides it. context!! and
     * requireView throw if the fragment has no context or view.
     */
    private fun resetUI() {
        showBlackMask()

        GlideApp.with(context!!)
            .load(feedItem?.publisher?.avatar)
            .placeholder(R.drawable.ic_avatar)
            .error(R.drawable.ic_avatar)
            .into(requireView().findViewById<RoundedImageView>(R.id.iv_avatar))

        view?.findViewById<AppCompatTextView>(R.id.tv_name)?.apply {
            text = feedItem?.publisher?.name
        }

        view?.findViewById<AppCompatTextView>(R.id.tv_taka_id)?.apply {
            text = getString(R.string.at_s, feedItem?.publisher?.takaId)
        }

        // followState 1 maps to button state 4 for a fan and 2 otherwise; followState 2 maps to 5;
        // every other value maps to 1.
        if (feedItem?.publisher?.followState == 1) {
            if (feedItem?.publisher?.isFan() == true) {
                view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(4)
            } else {
                view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(2)
            }
        } else if (feedItem?.publisher?.followState == 2) {
            view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(5)
        } else {
            view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(1)
        }

        // For a 720x1280 video the ratio is 720/1280 = 0.5625. A zero or negative dimension skips
        // the update and keeps the previous ratio.
        feedItem!!.getAppropriatePlayInfoWithoutAV1().run {
            if (width > 0 && height > 0) {
                view?.findViewById<AspectRatioTextureView?>(R.id.suggest_player_view)
                    ?.setAspectRatio(1f * width / height)
            }
        }

        view?.findViewById<AspectRatioTextureView?>(R.id.suggest_player_view)?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
    }

    /**
     * Runs after onViewCreated, so viewReady is already true here and initializePlayer actually
     * builds the player.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments()
        resetUI()
        initializePlayer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here, not in onDestroy, pairs with the re-register check in onViewCreated
        // when the view is recreated.
        EventBus.getDefault().unregister(this)
        viewReady = false
        releasePlayer()
        feedItem = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_following_suggest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewReady = true
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Attaches an anonymous GestureTouchListener with no overrides to the root view.
        view.setOnTouchListener(object : GestureTouchListener() {})
        setOnClickListeners(
            view.findViewById<ConstraintLayout>(R.id.container_layout)!!,
            view.findViewById<FollowButton>(R.id.follow_button)!!
        )
    }

    /**
     * Acts only when the event's publisher id matches this item's publisher and its followState
     * differs from the local one.
     */
    private fun updateFollowState(publisher: PublisherBean?) {
        if (publisher != null && feedItem?.publisher != null) {
            if (TextUtils.equals(feedItem?.publisher?.id, publisher.id)) {
                val fanState = if (feedItem?.publisher != null) feedItem?.publisher?.fanState!! else 0
                if (publisher.followState != feedItem?.publisher?.followState) {
                    // If the button shows state 1, the event is treated as a follow: the model
                    // changes only when the event's followState is 1, but the button becomes 2 or
                    // 4 either way. Otherwise the model changes unless the event's followState is
                    // 1, and the button always returns to 1.
                    if (view?.findViewById<FollowButton>(R.id.follow_button)?.followState == 1) {
                        if (feedItem?.publisher != null) {
                            if (publisher.followState == 1) {
                                feedItem?.publisher?.followState = publisher.followState
                                feedItem?.publisher!!.followerCount = feedItem?.publisher!!.followerCount + 1
                            }
                        }
                        if (fanState == 0) {
                            view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(2)
                        } else {
                            view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(4)
                        }
                    } else {
                        if (feedItem?.publisher != null) {
                            if (publisher.followState != 1) {
                                feedItem?.publisher?.followState = publisher.followState
                                feedItem?.publisher!!.followerCount = feedItem?.publisher!!.followerCount - 1
                            }
                        }
                        view?.findViewById<FollowButton>(R.id.follow_button)?.setFollowState(1)
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = FollowingSuggestFragment::class.java.simpleName

        /**
         * The argument keys must match readArguments; fromStack is written into the same bundle by
         * FromStack.putToBundle.
         */
        fun newInstance(item: FeedItem?, position: Int, fromType: Int, fromStack: FromStack?): FollowingSuggestFragment {
            return FollowingSuggestFragment().apply {
                val arg = Bundle()
                arg.putParcelable("data", item)
                arg.putInt("position", position)
                arg.putInt("from_type", fromType)
                FromStack.putToBundle(arg, fromStack)
                arguments = arg
            }
        }
    }
}
