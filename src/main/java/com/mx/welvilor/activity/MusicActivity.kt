/*
 * Shows one audio track: it plays the track's url through a VideoPlayer, swaps a play/pause icon,
 * offers a share sheet and hosts a MusicFragment for the audio id. The screen starts from either a
 * full FeedItem (the "feed" extra) or only an id (the "id" extra). With only an id, the header
 * views and the player stay unset until an UpdateAudioCommand supplies the FeedItem. The three
 * command classes reach the activity through the default EventBus, which it joins in onStart and
 * leaves in onStop, so they act only while it is started. The player is built in updateAudioData
 * and released in onDestroy or when onNewIntent replaces the track.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.makeramen.roundedimageview.RoundedImageView
import com.mx.welvilor.App
import com.mx.welvilor.BaseApp
import com.mx.welvilor.GlideApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.action.ActionSheetFragment
import com.mx.welvilor.action.DefaultActionProvider
import com.mx.welvilor.action.MusicLinkListener
import com.mx.welvilor.command.EventBusRegistry
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.player.BasePlayer
import com.mx.welvilor.player.PlayerManager
import com.mx.welvilor.player.VideoPlayer
import com.mx.welvilor.fragment.MusicFragment
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.listener.VideoPlayerListenerAdapter
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.PlayInfo
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.CountFormatter
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicActivity : ActivityBase(), BasePlayer.Output {
    /**
     * Comes from the "feed" extra or later from UpdateAudioCommand; while it is null, the header
     * and player are not set up.
     */
    private var feedItem: FeedItem? = null
    /**
     * Read only when feedItem is null, to give the fragment its id.
     */
    private var audioId: String? = null
    /**
     * Null until updateAudioData runs, so the pause and stop paths use safe calls.
     */
    private var playerManager: VideoPlayer? = null
    /**
     * When playback ends, it rewinds and resets the icon through onPlayerEnd.
     */
    private val playerListener = object : VideoPlayerListenerAdapter() {
        override fun onEnded(player: BasePlayer) {
            super.onEnded(player)
            onPlayerEnd()
        }
    }

    override fun from(): From {
        return FromFactory.bgmAudio()
    }

    /**
     * Wires the back button, fills the header only when a FeedItem is known, and then loads the
     * fragment.
     */
    private fun initView() {
        findViewById<View>(ResourceIds.back_iv)
            .setOnClickListener { finish() }
        if (feedItem != null) {
            updateAudioData()
        }
        // The feed's audio id wins over the "id" extra; onCreate and onNewIntent return before
        // this point when both are null.
        val id = if (feedItem != null) feedItem!!.audio.id else audioId
        // replace, not add, so a second call from onNewIntent swaps out the previous fragment.
        supportFragmentManager.beginTransaction()
            .replace(findViewById<FrameLayout>(ResourceIds.fragment_layout)
                .id, MusicFragment.newInstance(id!!, getFromStack()))
            .commit()
    }

    /**
     * Shared by the end-of-track listener and onPause: it rewinds to 0, pauses only if playing,
     * and shows the play icon.
     */
    private fun onPlayerEnd() {
        playerManager?.seekTo(0)
        if (playerManager?.isPlaying == true) {
            playerManager?.pause()
        }
        findViewById<ImageView>(ResourceIds.play_iv)
            .setImageResource(R.drawable.ic_music_play)
    }

    private fun showShareDialog() {
        // The share button is wired only in updateAudioData, so feedItem is set when this runs.
        val dialog = ActionSheetFragment.newInstance(DefaultActionProvider(),
            MusicLinkListener(feedItem?.audio?.id), getFromStack())
        FragmentUtils.showFragment(supportFragmentManager, dialog, "actionDialog")
    }

    private fun updateAudioData() {
        findViewById<View>(ResourceIds.share_iv)
            .setOnClickListener { showShareDialog() }
        GlideApp.with(this)
            .load(feedItem!!.audio.img)
            .placeholder(R.drawable.gradient_music_avatar)
            .into(findViewById<RoundedImageView>(ResourceIds.music_avatar_iv))
        findViewById<TextView>(ResourceIds.music_name_tv).text = feedItem!!.audio.name
        findViewById<ImageView>(ResourceIds.play_iv)
            .setOnClickListener {
                // Checks for a connection first; when offline, it shows a toast and leaves the
                // player and icon unchanged.
                if (!ConnectivityUtils.isConnected(BaseApp.getAppContext())) {
                    ToastUtils.showToast(R.string.looks_like_not_connected)
                    return@setOnClickListener
                }
                playerManager!!.apply {
                    if (isPlaying) {
                        pause()
                        findViewById<ImageView>(ResourceIds.play_iv)
                            .setImageResource(R.drawable.ic_music_play)
                    } else {
                        WelvilorAnalyticsLogger.logBgmPlayClicked(feedItem)
                        // If the player is buffering and not paused, play() is skipped and only
                        // the icon changes to pause.
                        if (isPaused || !isBuffering) {
                            play()
                        }
                        findViewById<ImageView>(ResourceIds.play_iv)
                            .setImageResource(R.drawable.ic_music_pause)
                    }
                }
            }
        findViewById<RelativeLayout>(ResourceIds.rl_shoot)
            .visibility = View.GONE
        // Builds a player over a single PlayInfo holding the track url, with this activity as its
        // Output.
        playerManager = PlayerManager.PlayerBuilder().setPlayInfos(listOf(PlayInfo(feedItem!!.audio.url)))
            .setActivity(this)
            .setListener(this)
            .setContext(App.getApp())
            .build<VideoPlayer>()
        playerManager!!.apply {
            // Because isPaused starts true, the first tap takes the play() branch.
            isPaused = true
            setPrepared(true)
            setVideoView(findViewById<PlayerView>(ResourceIds.player_view))
        }
        // Added after the build; it is removed before every release so the old player stops
        // reaching onPlayerEnd.
        playerManager!!.addListener(playerListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ShowShootButtonCommand) {
        command.execute(this)
    }

    /**
     * Its execute hides the target's shoot area whatever it is given.
     */
    class ShowShootButtonCommand(showPublish: Boolean) :
        TypedEventReceiver<MusicActivity?> {
        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        override fun execute(target: MusicActivity?) {
            target?.findViewById<RelativeLayout>(ResourceIds.rl_shoot)
                ?.visibility = View.GONE
        }
    }

    /**
     * Finishes at once if the intent carries neither a feed nor an id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)
        feedItem = intent.getParcelableExtra("feed")
        audioId = intent.getStringExtra("id")
        if (feedItem == null && audioId == null) {
            finish()
            return
        }
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        playerManager?.removeListener(playerListener)
        // Released after the listener is removed, in the same order as in onNewIntent.
        playerManager?.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new extras replace the old fields, and the old track's player goes before the views,
        // the player and the list are built again for the new one.
        feedItem = intent?.getParcelableExtra("feed")
        audioId = intent?.getStringExtra("id")
        if (feedItem == null && audioId == null) {
            finish()
        } else {
            // The new intent may carry only an id; then playerManager stays null until an
            // UpdateAudioCommand arrives.
            playerManager?.removeListener(playerListener)
            playerManager?.release()
            playerManager = null
            initView()
        }
    }

    /**
     * Leaving the screen rewinds the track, so coming back plays it from the start.
     */
    override fun onPause() {
        super.onPause()
        onPlayerEnd()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Lets other code stop playback here with the same steps as onPlayerEnd; a null target is
     * ignored.
     */
    class StopMusicCommand : TypedEventReceiver<MusicActivity?> {
        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        override fun execute(target: MusicActivity?) {
            if (target != null) {
                target.playerManager?.seekTo(0)
                if (target.playerManager?.isPlaying == true) {
                    target.playerManager?.pause()
                }
                target.findViewById<ImageView>(ResourceIds.play_iv)
                    ?.setImageResource(R.drawable.ic_music_play)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: StopMusicCommand) {
        command.execute(this)
    }

    /**
     * Updates the video count and, for a screen opened by id, supplies the missing FeedItem.
     */
    class UpdateAudioCommand(private val videoCount: Long, private val feedItem: FeedItem?) :
        TypedEventReceiver<MusicActivity?> {
        override fun onEvent() {
            EventBusRegistry.register(this)
        }

        override fun execute(target: MusicActivity?) {
            // A negative count hides the label; for example, 1500 shows it and picks the plural
            // form for 1500 with CountFormatter's text.
            if (videoCount < 0) {
                target?.findViewById<TextView>(ResourceIds.music_video_count_tv)
                    ?.visibility = View.GONE
            } else {
                target?.findViewById<TextView>(ResourceIds.music_video_count_tv)
                    ?.visibility = View.VISIBLE
                target?.findViewById<TextView>(ResourceIds.music_video_count_tv)
                    ?.text =
                    target?.resources
                        ?.getQuantityString(R.plurals.video_number,
                            videoCount.toInt(),
                            CountFormatter.formatCount(videoCount))
            }
            // Only fills the header when no FeedItem is set yet, so a later command never rebuilds
            // the player; if the command also lacks one, the screen closes.
            if (target?.feedItem == null) {
                if (feedItem == null) {
                    target?.finish()
                } else {
                    target?.feedItem = feedItem
                    target?.updateAudioData()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: UpdateAudioCommand) {
        command.execute(this)
    }

    companion object {
        /**
         * CLEAR_TOP with SINGLE_TOP brings back an existing MusicActivity through onNewIntent
         * instead of stacking a new one.
         */
        fun start(activity: Activity, feedItem: FeedItem, fromStack: FromStack?) {
            val intent = Intent(activity, MusicActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("feed", feedItem)
            FromStack.putToIntent(intent, fromStack)
            activity.startActivity(intent)
        }

        /**
         * Sets no flags, so each call starts a new instance that begins with only an id.
         */
        fun start(activity: Activity, id: String, fromStack: FromStack?) {
            val intent = Intent(activity, MusicActivity::class.java)
            intent.putExtra("id", id)
            FromStack.putToIntent(intent, fromStack)
            activity.startActivity(intent)
        }
    }
}
