/*
 * Runs video autoplay for a RecyclerView feed. It picks the adapter position that should play from
 * scroll distance and on-screen visibility, gives each attached supported position its own
 * VideoPlayer, pauses every other player, and tracks the time played at each position for an
 * analytics event. All state lives in four maps keyed by adapter position, which bindData,
 * attachView, detachView and onViewRecycled receive. Scroll events and activity resume call
 * checkPlayPosition before checkPlayState, so the play decision uses the newly chosen position.
 * Player callbacks are mapped back to a position through getPlayerIndex to update the timing and
 * the loading and progress views.
 */
package com.mx.welvilor.autoplay

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.App
import com.mx.welvilor.BaseApp
import com.mx.welvilor.player.BasePlayer
import com.mx.welvilor.player.PlayerManager
import com.mx.welvilor.player.VideoPlayer
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.FeedMediaUtils
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * It listens to its own players through BasePlayer callbacks and to every activity in the app. It
 * registers with the app in init and unregisters in release.
 */
class AutoPlayManager(private val activityWeak: WeakReference<Activity?>,
                      fragment: Fragment,
                      private val recyclerView: RecyclerView,
                      private val fromStack: FromStack?) :
    BasePlayer.Listener,
    BasePlayer.Output,
    Application.ActivityLifecycleCallbacks {

    /**
     * This is the position chosen to play. It starts at 0 and keeps its last value when no visible
     * item qualifies.
     */
    private var playPosition: Int = 0
    /**
     * It is cleared by a fast fling or by pausePlay, and set again on drag, on idle or by
     * resumePlay.
     */
    private var needPlay: Boolean = true
    /**
     * This is the vertical scroll in pixels since the last reset; only its absolute value is
     * compared.
     */
    private var scrollLength: Int = 0
    private val visibleRect: Rect = Rect()
    private val playViewMap: HashMap<Int, VideoViewHolder> = HashMap()
    private val playerMap: HashMap<Int, VideoPlayer> = HashMap()
    /**
     * Each pair holds a segment start from elapsedRealtime (0 while not running) and the total
     * milliseconds already played.
     */
    private val playtimeMap: HashMap<Int, Pair<Long, Long>> = HashMap()
    private val playInfoMap: HashMap<Int, FeedItem> = HashMap()

    private val layoutManager: LinearLayoutManager
    /**
     * This is one day in milliseconds; totals at or above it are never logged.
     */
    private val maxPlayTime:Int = 24 * 60 * 60 * 1000

    init {
        // The cast throws ClassCastException if the RecyclerView uses another layout manager.
        layoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollLength += dy
                if (!needPlay) {
                    return
                }
                // Because the 300 branch resets the count, the fling branch fires only when a
                // single event pushes the total past 350 from 300 or less. For example, 280 plus
                // 80 gives 360, which pauses everything and stops evaluation until the next drag
                // or idle.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING && Math.abs(scrollLength) > 350) {
                    pauseAll()
                    needPlay = false
                    return
                } else if (Math.abs(scrollLength) > 300) {
                    scrollLength = 0
                    checkPlayPosition()
                    checkPlayState()
                    return
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        needPlay = true
                        checkPlayPosition()
                        checkPlayState()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        needPlay = true
                        scrollLength = 0
                    }
                }
            }
        })

        // The callbacks cover every activity; onActivityResumed filters by activityWeak.
        App.getApp().registerActivityLifecycleCallbacks(this)
    }

    /**
     * Only the player and its timing are dropped. The holder and item stay mapped, so a later
     * attachView can rebuild the player.
     */
    private fun releasePlayer(position: Int) {
        playerMap[position]?.stop(true)
        playerMap[position]?.removeListener(this)
        playerMap[position]?.release()
        playerMap.remove(position)
        playtimeMap.remove(position)
    }

    private fun pauseAll() {
        if (playerMap.isNotEmpty()) {
            for (player in playerMap.values) {
                player.pause()
            }
        }
    }

    /**
     * Starts a new segment and keeps the total already played.
     */
    private fun saveStartTime(position: Int) {
        val now = SystemClock.elapsedRealtime()
        val time = playtimeMap[position]
        val pv = time?.second ?: 0
        playtimeMap[position] = Pair(now, pv)
    }

    private fun showResetView(position: Int) {
        if (playViewMap.containsKey(position)) {
            playViewMap[position]?.setVideoVisibility(View.VISIBLE)
        }
    }

    /**
     * Logs only when an item is mapped and the total is between 0 and maxPlayTime. The total
     * includes only time folded in by savePauseTime. For "mp4" items, the duration is the larger
     * of the item's and the player's; otherwise it is 0, which makes the percentage 0. For
     * example, 15,000 played of 60,000 gives 25.
     */
    private fun trackPlayEnd(position: Int) {
        val feedItem = playInfoMap[position]
        val player = playerMap[position]
        val realDuration = (player?.duration ?: 0)
        val time = playtimeMap[position]
        val pv = time?.second ?: 0
        if (feedItem != null && pv > 0 && pv < maxPlayTime) {
            val duration =
                if (isVideoType(feedItem)) max(0L, max(feedItem.duration.toLong(), realDuration)) else 0L
            val completePercent = if (duration > 0) (pv * 100 / duration) else 0
            WelvilorAnalyticsLogger.logDetailPageItemViewed(
                feedItem,
                18,
                null,
                null,
                pv,
                position,
                duration,
                completePercent.toInt(),
                fromStack,
                1
            )
        }
    }

    /**
     * Re-selection runs on any activity's resume. Only the owning activity's resume then shows the
     * video view for idle players at other positions.
     */
    override fun onActivityResumed(activity: Activity) {
        checkPlayPosition()
        checkPlayState()

        if (activityWeak.get() == null || activity != activityWeak.get()) {
            return
        }

        for (pos in playerMap.keys) {
            if (pos != playPosition) {
                val player = playerMap[pos]
                if (player != null && !player.isPlaying) {
                    showResetView(pos)
                }
            }
        }
    }

    private fun initPlayerView(holder: VideoViewHolder, item: FeedItem, position: Int) {
        playViewMap[position] = holder
        playInfoMap[position] = item
        showResetView(position)
    }

    /**
     * Returns without doing anything when the item has no H264 URL or no holder is bound. Any
     * existing player is replaced. The new one starts paused and unprepared, so playback waits for
     * checkPlayState to call play.
     */
    private fun initPlayer(position: Int) {
        if (isUnSupport(position)) {
            return
        }
        if (!playViewMap.containsKey(position)) {
            return
        }
        val holder = playViewMap[position]!!
        if (playerMap[position] != null) {
            playerMap[position]?.pause()
            playerMap[position]?.release()
            playerMap[position]?.removeListener(this)
            playerMap.remove(position)
        }
        val playerBuilder = PlayerManager.PlayerBuilder()
        val videoInfo = FeedMediaUtils.getH264PlayInfo(playInfoMap[position])
        playerBuilder.setPlayInfos(listOf(videoInfo))
        playerBuilder.setActivity(activityWeak.get())
        playerBuilder.setListener(this@AutoPlayManager)
        playerBuilder.setContext(BaseApp.getAppContext())
        val player = playerBuilder.build<VideoPlayer>()
        player.isPaused = true
        player.setProgressTracking(true)
        player.setPrepared(false)
        player.addListener(this@AutoPlayManager)
        player.setVideoView(holder.playerView)
        playerMap[position] = player
    }

    // Picks the first visible item that is more than 45% visible and has a bound view.
    private fun checkPlayPosition() {
        val begin = layoutManager.findFirstVisibleItemPosition()
        val end = layoutManager.findLastVisibleItemPosition()
        recyclerView.getGlobalVisibleRect(visibleRect)
        if (begin > end) {
            return
        }
        for (i in begin..end) {
            val view = layoutManager.findViewByPosition(i) ?: continue
            var visibilePercent = 0
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            val height = view.height
            if (height > 0) {
                // If the item reaches past the list's bottom, the visible part runs from its top
                // to that edge; otherwise it runs from the list's top to its bottom. For example,
                // height 400, top 1,700 and list bottom 1,900 give 50, which qualifies.
                if (rect.bottom >= visibleRect.bottom) {
                    visibilePercent = (visibleRect.bottom - rect.top) * 100 / height
                } else {
                    visibilePercent = (rect.bottom - visibleRect.top) * 100 / height
                }
            }
            // The check is a strict greater-than, so exactly 45 is skipped.
            if (visibilePercent > 45 && playViewMap.containsKey(i)) {
                playPosition = i
                break
            }
            if (i == end) {
                break
            }
        }
    }

    /**
     * Unlike detachView, this logs nothing.
     */
    fun onViewRecycled(position: Int) {
        releasePlayer(position)
    }

    /**
     * Clears a pause from pausePlay or a fling, then re-selects the position.
     */
    fun resumePlay() {
        needPlay = true
        checkPlayPosition()
        checkPlayState()
    }

    /**
     * Toggles the holder's progress indicator.
     */
    private fun showPlayingView(pos: Int, show: Boolean) {
        if (playViewMap.containsKey(pos)) {
            playViewMap[pos]?.setProgressVisibility(if (show) View.VISIBLE else View.GONE)
        }
    }

    private fun showLoadingView(pos: Int, show: Boolean) {
        if (playViewMap.containsKey(pos)) {
            playViewMap[pos]?.setVideoVisibility(if (show) View.VISIBLE else View.GONE)
        }
    }

    // Accumulates the played time since the last start into the second value of the pair.
    private fun savePauseTime(position: Int) {
        val time: Pair<Long, Long>? = playtimeMap[position]
        // A start of 0 means no segment is running, so repeated pause or error callbacks do not
        // add time twice.
        if (time == null || time.first <= 0) {
            return
        }
        val start = time.first
        val pv = time.second
        val now = SystemClock.elapsedRealtime()
        // For example, start 10,000, now 13,500 and pv 2,000 give (0, 5,500).
        playtimeMap[position] = Pair(0L, (now - start + pv))
    }

    /**
     * For example, a visible height of 300 out of 600 gives 0.5, which passes.
     */
    private fun isHalfVisible(rect: Rect, height: Int): Boolean {
        if (height <= 0) return false
        val percent = rect.height().toFloat() / height
        return percent >= 0.5f
    }

    /**
     * Every player except the selected one is paused. The selected one plays only when canPlay and
     * needPlay are both true, and it pauses when needPlay is false. When canPlay is false but
     * needPlay is true, its state is left unchanged.
     */
    private fun checkPlayState() {
        for (pos in playerMap.keys) {
            if (pos != playPosition) {
                playerMap[pos]?.pause()
                continue
            }
            val player: VideoPlayer = playerMap[playPosition] ?: break
            if (canPlay() && needPlay) {
                if (!player.isPlaying) {
                    player.play()
                }
            } else if (!needPlay && player.isPlaying) {
                player.pause()
            }
        }
    }

    /**
     * Only records the holder and item; the player is created in attachView.
     */
    fun bindData(holder: VideoViewHolder, feedItem: FeedItem, position: Int) {
        initPlayerView(holder, feedItem, position)
    }

    /**
     * trackPlayEnd reads playtimeMap and the player, so it must run before they are removed.
     */
    fun detachView(position: Int) {
        trackPlayEnd(position)
        showResetView(position)
        playtimeMap.remove(position)
        releasePlayer(position)
    }

    /**
     * Builds the player and then re-runs selection and play state, so a newly attached visible
     * item can start at once.
     */
    fun attachView(position: Int) {
        if (isUnSupport(position)) {
            return
        }
        initPlayer(position)
        checkPlayPosition()
        checkPlayState()
    }

    /**
     * Each pause callback folds the running segment into the total.
     */
    override fun onPaused(player: BasePlayer?) {
        val index = getPlayerIndex(player)
        if (index >= 0) {
            savePauseTime(index)
        }
    }

    override fun onPlayed(player: BasePlayer?, duration: Long, position: Long) {
        val index = getPlayerIndex(player)
        if (index >= 0) {
            saveStartTime(index)
        }
    }

    /**
     * Selects the current position, folds its running time and logs it before stopping players.
     * Other positions are released without logging.
     */
    fun release() {
        App.getApp().unregisterActivityLifecycleCallbacks(this)
        // If either map is empty, nothing is released.
        if (playerMap.isEmpty() || playViewMap.isEmpty()) {
            return
        }
        checkPlayPosition()
        savePauseTime(playPosition)
        trackPlayEnd(playPosition)
        for (player in playerMap.values) {
            player.stop(true)
            player.removeListener(this)
            player.release()
        }
        playerMap.clear()
        playViewMap.clear()
        playtimeMap.clear()
        playInfoMap.clear()
    }

    /**
     * Ignored for any position other than the selected one. Buffering shows the progress
     * indicator; when buffering ends, the video view is hidden.
     */
    override fun onBufferingChanged(player: BasePlayer?, buffering: Boolean) {
        val index = getPlayerIndex(player)
        if (index >= 0) {
            if (index != playPosition) {
                return
            }
            showPlayingView(index, buffering)
            if (!buffering) {
                showLoadingView(index, false)
            }
        }
    }

    /**
     * Also true when no item is mapped, as long as getH264PlayInfo returns an empty URL for it.
     */
    private fun isUnSupport(position: Int): Boolean {
        val mediaInfo = FeedMediaUtils.getH264PlayInfo(playInfoMap[position])
        return mediaInfo.url.isNullOrEmpty()
    }

    /**
     * This is a linear scan; if one player is stored under several keys, the last key visited
     * wins. It returns -1 for null or unknown players.
     */
    private fun getPlayerIndex(player: BasePlayer?): Int {
        var index = -1
        if (player == null || !playerMap.containsValue(player)) {
            return index
        }
        for (pos in playerMap.keys) {
            if (playerMap[pos] == player) {
                index = pos
            }
        }
        return index
    }

    /**
     * On error, the video view is shown again, the progress indicator is hidden and the time
     * played so far is kept.
     */
    override fun onError(player: BasePlayer?, throwable: Throwable?) {
        val index = getPlayerIndex(player)
        if (index >= 0) {
            showLoadingView(index, true)
            showPlayingView(index, false)
            savePauseTime(index)
        }
    }

    /**
     * Players stay paused until resumePlay, a drag or an idle scroll state sets needPlay again.
     */
    fun pausePlay() {
        needPlay = false
        for (player in playerMap.values) {
            if (player.isPlaying) {
                player.pause()
            }
        }
    }

    /**
     * Needs a bound holder with a player view that is at least half visible within itself,
     * measured against its measured height.
     */
    private fun canPlay(): Boolean {
        val holder = playViewMap[playPosition]
        if (holder == null) {
            return false
        }
        val view = holder.playerView

        if (view == null) {
            return false
        }

        val rect = Rect()
        if (!view.getLocalVisibleRect(rect)) {
            return false
        }
        return isHalfVisible(rect, view.measuredHeight)
    }

    private fun isVideoType(item: FeedItem): Boolean {
        return ("mp4" == item.format)
    }

    /**
     * Playback end does not change the timing or the views here.
     */
    override fun onEnded(player: BasePlayer?) {
    }

    override fun onProgressUpdated(player: BasePlayer?, duration: Long, position: Long, buffered: Long) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onOutputReady(player: BasePlayer?) {

    }

    fun onDetachFromContext(player: BasePlayer?) {

    }

    override fun onRenderedFirstFrame(mxPlayerBase: BasePlayer?) {

    }
}
