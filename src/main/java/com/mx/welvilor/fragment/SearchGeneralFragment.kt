/*
 * Shows a combined search result list: matching publishers first, then a "more users" entry, then
 * videos, all in one adapter. On a refresh, showLoadMore rebuilds the whole list. On load-more it
 * appends only videos. Either way it keeps generalList, usersList and videosList in step with the
 * adapter and sets headerCount to the number of rows before the first video. Binder callbacks pass
 * adapter positions, which getVideoIndex turns into videosList indexes by subtracting headerCount.
 * Like, share and comment actions change counts in place through updateCount, while follow events
 * and detail events update matching rows; an AutoPlayManager is paused, resumed or released with
 * visibility, network, reloads and the view lifecycle.
 */
package com.mx.welvilor.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.mx.welvilor.BaseApp
import com.mx.welvilor.action.ActionSheetFragment
import com.mx.welvilor.action.DetailActionListener
import com.mx.welvilor.action.FeedActionProvider
import com.mx.welvilor.activity.DetailActivity
import com.mx.welvilor.activity.PublisherActivity
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.api.AppStateManager.ProfileRouter
import com.mx.welvilor.api.ViewCountManager
import com.mx.welvilor.autoplay.AutoPlayManager
import com.mx.welvilor.binder.PublisherBinder
import com.mx.welvilor.binder.SearchMoreUserItemBinder
import com.mx.welvilor.binder.SearchGeneralVideosItemBinder
import com.mx.welvilor.callback.IndexCallback
import com.mx.welvilor.callback.MixedDiffCallback
import com.mx.welvilor.detail.DetailParams
import com.mx.welvilor.tracking.AppsFlyerTracker
import com.mx.welvilor.event.FeedItemDetailEvent
import com.mx.welvilor.event.PublisherEvent2
import com.mx.welvilor.fcm.AnalyticsTracker
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.list.MxRecyclerView
import com.mx.welvilor.listener.PublisherListener
import com.mx.welvilor.listener.ValueCallback
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.module.SearchGeneralBean
import com.mx.welvilor.module.SearchTrackInfo
import com.mx.welvilor.module.SearchTrackItem
import com.mx.welvilor.module.SearchUsersBean
import com.mx.welvilor.module.SearchVideosBean
import com.mx.welvilor.module.UpdateCountBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.ConnectivityUtils
import com.mx.welvilor.utils.FragmentUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.ILoginCallback
import com.torvitec.login.open.UserManager
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * Search result page for the combined tab, typed on SearchGeneralBean so the base class parses
 * responses into that class (see getSearchClass).
 */
class SearchGeneralFragment : SearchResultBaseFragment<SearchGeneralBean>() {
    // number of list items (users and the "more users" entry) placed before the first video
    private var headerCount = 0
    /**
     * Created in initRecycleViewLayout and required by initAdapter, which dereferences it with !!,
     * so the layout step must run before the adapter step.
     */
    private var autoPlayManager: AutoPlayManager? = null
    /**
     * Users section of the latest response, replaced on every showLoadMore call.
     */
    private var lastUsersBean: SearchUsersBean? = null
    private var lastVideosBean: SearchVideosBean? = null
    /**
     * Tracking entries matching the user rows by index; on refresh this holds the response's own
     * list, not a copy.
     */
    private var usersTrackList: ArrayList<SearchTrackItem>? = null
    /**
     * Tracking entries matching the video rows by video index; grows on load-more only when it is
     * already non-null.
     */
    private var videosTrackList: ArrayList<SearchTrackItem>? = null
    /**
     * Videos only, so index = adapter position - headerCount; kept parallel to the video rows of
     * generalList.
     */
    private var videosList = ArrayList<FeedItem>()
    /**
     * Publishers in the same order as the first rows of the adapter, which lets index i address
     * both lists.
     */
    private var usersList = ArrayList<PublisherBean>()
    /**
     * Copy of the adapter's item list, replaced whenever the adapter gets new items.
     */
    private var generalList = ArrayList<Any>()
    /**
     * Kept from the first response that supplies it, while videoSectionId is overwritten on every
     * response (see handleSearchGeneral).
     */
    private var userSectionId = ""
    private var videoSectionId = ""
    /**
     * Syncs a follow-state change into this list: the matching user row is updated and redrawn,
     * and every video row by the same publisher gets the new state without a redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PublisherEvent2) {
        val eventPublisher = event.publisher ?: return
        if (!ScreenUtils2.isActivityAlive(activity)) {
            return
        }
        // Both lists are checked because the first loop reads generalList with indexes taken from
        // usersList.
        if (usersList.isEmpty() || generalList.isEmpty()) {
            return
        }
        // User rows sit at the start of the adapter, so usersList index i is also row i; only the
        // first matching publisher is changed.
        for (i in usersList.indices) {
            val item = generalList[i]
            if (item is PublisherBean
                && TextUtils.equals(item.id, eventPublisher.id)
            ) {
                val bean = usersList[i]
                bean.followState = eventPublisher.followState
                item.followState = eventPublisher.followState
                adapter?.notifyItemChanged(i, false)
                break
            }
        }
        // With no videos (headerCount equal to the list size) there are no video rows to scan.
        if (headerCount >= generalList.size) {
            return
        }
        // Unlike the user loop this does not break, since one publisher can own several videos.
        for (i in headerCount until generalList.size) {
            val item = generalList[i]
            if (item is FeedItem && TextUtils.equals(
                    item.publisher.id,
                    eventPublisher.id
                )
            ) {
                item.publisher.followState = eventPublisher.followState
                // getVideoIndex maps row i back to videosList; e.g. headerCount 4 and row 6 give
                // index 2.
                videosList[getVideoIndex(i)].publisher.followState = eventPublisher.followState
            }
        }
    }

    /**
     * Maps lastViewdItem, an adapter position, onto the users or videos tracking list and logs
     * that entry with the matching section id.
     */
    override fun doTrackLastViewedItem() {
        if (lastViewdItem < 0) {
            return
        }
        var item: SearchTrackItem? = null
        // Example: 3 users plus the "more" row give headerCount 4, so row 6 becomes video track
        // index 2; lastViewdItem itself is rewritten to that index.
        if (lastViewdItem >= headerCount) {
            if (videosTrackList != null && videosTrackList!!.isNotEmpty()) {
                lastViewdItem -= headerCount
                // Clamps to the last tracked entry when the viewed row lies beyond the tracking
                // list.
                if (lastViewdItem >= videosTrackList!!.size) {
                    lastViewdItem = videosTrackList!!.size - 1
                }
                item = videosTrackList!![lastViewdItem]
                sectionId = videoSectionId
            }
        } else {
            if (usersTrackList != null && usersTrackList!!.isNotEmpty()) {
                // Rows before the first video fall here, including the "more users" row, which is
                // clamped onto the last user entry.
                if (lastViewdItem >= usersTrackList!!.size) {
                    lastViewdItem = usersTrackList!!.size - 1
                }
                item = usersTrackList!![lastViewdItem]
                sectionId = userSectionId
            }
        }
        // Nothing is logged when the chosen tracking list is null or empty.
        item?.let {
            WelvilorAnalyticsLogger.logSearchLastItemViewed(
                searchWords,
                flowFlag,
                queryId,
                queryFromTrack,
                "all",
                "search",
                sectionId,
                it
            )
        }
    }

    override fun getNoResultsTitle(): String {
        return resources.getString(R.string.no_results_found)
    }

    override fun getSearchClass(): Class<SearchGeneralBean> {
        return SearchGeneralBean::class.java
    }

    override fun getSearchType(): String {
        return "18003"
    }

    override fun trackNoResult() {
        WelvilorAnalyticsLogger
            .logSearchNoResult(searchWords, queryId, queryFromTrack)
    }

    /**
     * position is a video index, shifted past the header rows; e.g. position 0 with headerCount 4
     * scrolls to row 4. Out-of-range targets are ignored.
     */
    override fun scrollListToPosition(position: Int) {
        val adapterPosition = position + headerCount
        if ((adapter?.items.isNullOrEmpty() || adapterPosition < 0 || adapterPosition >= adapter?.items!!.size)) {
            return
        }
        val listView = requireView().findViewById<MxRecyclerView>(R.id.recycler_view)!!
        listView.smoothScrollToPosition(adapterPosition)
    }

    /**
     * Playback follows tab visibility: resumed when shown, paused when hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            autoPlayManager?.resumePlay()
        } else {
            autoPlayManager?.pausePlay()
        }
    }

    override fun doLoad(loadMore: Boolean) {
        super.doLoad(loadMore)
        // Playback is paused while a refresh loads and is resumed in loadData.
        if (!loadMore) {
            autoPlayManager?.pausePlay()
        }
    }

    /**
     * Clearing the search drops the player, not just pausing it.
     */
    override fun restartSearch(isClear: Boolean) {
        super.restartSearch(isClear)
        if (isClear) {
            autoPlayManager?.release()
        }
    }

    /**
     * The player holds the RecyclerView, so it is released together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        autoPlayManager?.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts each fragment instance with an empty video list.
        videosList = ArrayList()
    }

    /**
     * Logs a result click for the video at this video index; indexes outside the tracking list are
     * ignored.
     */
    private fun clickVideos(position: Int) {
        if (videosTrackList == null || videosTrackList!!.isEmpty()) {
            return
        }
        if (position in 0 until videosTrackList!!.size) {
            val item = videosTrackList!![position]
            WelvilorAnalyticsLogger.logSearchResultClicked(
                searchWords,
                flowFlag,
                queryId,
                queryFromTrack,
                "all",
                "search",
                videoSectionId,
                item
            )
        }
    }

    /**
     * Opens the detail screen on the video at this video index, then logs the click.
     */
    private fun openVideoDetail(position: Int) {
        if (videosList.isEmpty()) {
            return
        }
        // The detail screen gets a copy, so later appends to videosList do not change the list it
        // was started with.
        val list = ArrayList(videosList)
        if (position in 0 until list.size) {
            val item = list[position] ?: return
            WelvilorAnalyticsLogger.logItemClicked(
                item,
                position,
                18,
                fromStack
            )
            val builder = DetailParams.newBuilder()
            builder.setPosition(position)
            // mNext is the paging cursor from the last videos response, set in
            // handleSearchGeneral.
            builder.setNext(mNext)
            builder.setSearchWords(searchWords)
            builder.setQueryId(queryId)
            builder.setQueryFrom(queryFrom)
            builder.setFromType(18)
            val detailParams = builder.build()
            DetailActivity.startWithFeed(
                activity,
                list,
                detailParams,
                Intent.FLAG_ACTIVITY_SINGLE_TOP,
                fromStack
            )
        }
        // Runs even when position was out of range; clickVideos then returns without logging.
        clickVideos(position)
    }

    /**
     * Copies paging and tracking identifiers from a response. queryId is set only while empty, so
     * the first id seen is kept and the users section supplies it only when the videos section did
     * not. When both sections exist, flowFlag ends with the users value.
     */
    override fun handleSearchGeneral(result: SearchGeneralBean?) {
        if (result == null) {
            return
        }
        val videos = result.videosBean
        if (videos != null) {
            // Missing values become empty strings rather than null.
            mNext = videos.next ?: ""
            flowFlag = videos.flowFlag ?: ""
            videoSectionId = videos.sectionId ?: ""
            if (queryId.isEmpty()) {
                queryId = videos.queryId ?: ""
            }
        }
        val users = result.usersBean
        if (users != null) {
            if (queryId.isEmpty()) {
                queryId = users.queryId ?: ""
            }
            flowFlag = users.flowFlag ?: ""
            if (userSectionId.isEmpty()) {
                userSectionId = users.sectionId ?: ""
            }
        }
    }

    /**
     * Logs which results were shown as a JSON array of two slots, users at 0 and videos at 1. A
     * missing section leaves its slot null.
     */
    override fun trackResultShow(result: SearchGeneralBean) {
        val infos = arrayOfNulls<SearchTrackInfo>(2)
        val usersBean = result.usersBean
        if (usersBean != null) {
            val info = SearchTrackInfo()
            info.mostCount = usersBean.mostCount
            info.id = usersBean.sectionId
            // Each tracking list is copied so the logged data is separate from the bean's list.
            info.items = ArrayList(usersBean.trackList)
            infos[0] = info
        }
        val videosBean = result.videosBean
        if (videosBean != null) {
            val info = SearchTrackInfo()
            info.mostCount = videosBean.mostCount
            info.id = videosBean.sectionId
            info.items = ArrayList(videosBean.trackList)
            infos[1] = info
        }
        val s = Gson().toJson(infos)
        WelvilorAnalyticsLogger.logSearchResultShow(
            searchWords, flowFlag, queryId, queryFromTrack, "all", "search", s
        )
    }

    /**
     * Sets a vertical list and builds the autoplay helper on this RecyclerView; initAdapter
     * depends on it existing.
     */
    override fun initRecycleViewLayout(recyclerView: MxRecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        autoPlayManager = AutoPlayManager(
            WeakReference(activity),
            this,
            recyclerView,
            fromStack
        )
    }

    /**
     * Registers one binder per row type. The callbacks get adapter positions, which the video
     * callbacks convert with getVideoIndex.
     */
    override fun initAdapter(adapter: MultiTypeAdapter?) {
        adapter?.register(
            PublisherBean::class.java,
            PublisherBinder(activity, object : PublisherListener {
                // Follow requests go through ProfileRouter with this fragment's child fragment
                // manager, then the click is logged.
                override fun onPublisherFollow(bean: PublisherBean, position: Int) {
                    ProfileRouter.follow(
                        activity,
                        childFragmentManager,
                        18,
                        null,
                        bean,
                        fromStack,
                        null
                    )
                    trackUserClick(position)
                }

                // Opens the publisher's profile page, but only while the activity is alive, then
                // logs the click.
                override fun onPublisherUnfollow(bean: PublisherBean, position: Int) {
                    if (ScreenUtils2.isActivityAlive(activity)) {
                        PublisherActivity.start(
                            activity!!,
                            bean.id,
                            bean.avatar,
                            bean.name,
                            fromStack
                        )
                    }
                    trackUserClick(position)
                }

                // position is an adapter position; it indexes usersTrackList directly because user
                // rows come first.
                private fun trackUserClick(position: Int) {
                    if (usersTrackList.isNullOrEmpty() || position < 0 || position >= usersTrackList!!.size) {
                        return
                    }
                    val item = usersTrackList!![position]
                    WelvilorAnalyticsLogger.logSearchResultClicked(
                        searchWords, flowFlag, queryId, queryFromTrack, "all", "search",
                        userSectionId, item
                    )
                }
            })
        )
        adapter?.register(
            SearchMoreUserItemBinder.SearchMoreUserBean::class.java,
            SearchMoreUserItemBinder { SearchContentsFragment.SearchActionTracker().track() })
        // Video rows have three callbacks: publisher tap opens the profile, item tap opens the
        // detail screen, and the action callback routes like/share/comment through doAction.
        adapter?.register(
            FeedItem::class.java,
            SearchGeneralVideosItemBinder(
                ({ feedItem, position ->
                    val publisher = feedItem.publisher
                    PublisherActivity.start(
                        activity!!,
                        publisher.id,
                        publisher.avatar,
                        publisher.name,
                        fromStack
                    )
                    clickVideos(getVideoIndex(position))
                }),
                ({ position -> openVideoDetail(getVideoIndex(position)) }),
                ({ type, feedItem, position -> doAction(type, feedItem, position) }),
                autoPlayManager!!
            )
        )
    }

    /**
     * When the user is not logged in and anonymous use is off, a login dialog is shown and the
     * like is applied only after login succeeds; cancel and failure do nothing.
     */
    private fun likeCheckLogin(item: FeedItem, position: Int) {
        if (!UserManager.isLogin() && !AppConfig.isAnonUserOpen()) {
            val loginFragment = LoginDialogFragment.newInstance(
                18,
                "likeClick",
                fromStack
            )
            loginFragment.show(childFragmentManager, "login")
            loginFragment.setLoginCallback(object : ILoginCallback {
                override fun onSucceed(userInfo: UserInfo) {
                    likeChange(item, position)
                }

                override fun onCancelled() {}
                override fun onFailed() {}
                override fun onPrepareRequest(): Boolean {
                    return false
                }
            })
        } else {
            likeChange(item, position)
        }
    }

    /**
     * A result counts as empty unless at least one present section has items. E.g. videos with no
     * feeds plus no users section is empty, but videos with no feeds plus one user is not.
     */
    override fun emptyResult(result: SearchGeneralBean?): Boolean {
        if (result == null) {
            return true
        }
        if (result.videosBean == null && result.usersBean == null) {
            return true
        }
        if (result.videosBean != null &&
            result.videosBean.feeds.isNullOrEmpty() &&
            result.usersBean == null
        ) {
            return true
        }
        if (result.usersBean != null &&
            result.usersBean.publisherList.isNullOrEmpty() &&
            result.videosBean == null
        ) {
            return true
        }
        return (result.videosBean != null &&
                result.videosBean.feeds.isNullOrEmpty() &&
                result.usersBean != null &&
                result.usersBean.publisherList.isNullOrEmpty())
    }

    /**
     * Refresh (isLoad false) rebuilds every list and resets headerCount. Load-more (isLoad true)
     * appends only the new videos to the current rows.
     */
    override fun showLoadMore(isLoad: Boolean, result: SearchGeneralBean) {
        var list: MutableList<Any> = ArrayList()
        // Captured before setItems so DiffUtil can compare the old rows against the new ones.
        val currentList = adapter?.items

        lastVideosBean = result.videosBean
        lastUsersBean = result.usersBean
        // Load-more path: the users section of the response is stored but not shown.
        if (isLoad) {
            if (lastVideosBean != null && !lastVideosBean!!.feeds.isNullOrEmpty()) {
                lastVideosBean!!.trackList?.let {
                    videosTrackList?.addAll(it)
                }
                // Starts from a copy of the current rows so the old list stays intact for the
                // diff.
                list = ArrayList(adapter?.items as MutableList<Any>)
                videosList.addAll(lastVideosBean!!.feeds)
                list.addAll(lastVideosBean!!.feeds)
            }
            // A load-more with no feeds leaves list empty and the adapter untouched.
            if (list.isNotEmpty()) {
                generalList = ArrayList(list)
                adapter?.setItems(list)
                val diff =
                    DiffUtil.calculateDiff(MixedDiffCallback(currentList, list), false)
                diff.dispatchUpdatesTo(
                    adapter!!
                )
            }
        } else {
            // Refresh path: every list is cleared before the new response is laid out.
            usersList.clear()
            videosList.clear()
            generalList.clear()
            usersTrackList?.clear()
            videosTrackList?.clear()

            headerCount = 0
            if (lastUsersBean != null && !lastUsersBean!!.publisherList.isNullOrEmpty()) {
                usersTrackList = lastUsersBean!!.trackList
                usersList.addAll(lastUsersBean!!.publisherList)
                list.addAll(lastUsersBean!!.publisherList)
                // The "more users" row gets a flag that is true only when mostCount exceeds 3.
                val isMoreShow = lastUsersBean!!.getMostCount() > 3
                list.add(SearchMoreUserItemBinder.SearchMoreUserBean(isMoreShow))
                // headerCount counts the user rows plus the "more" row; e.g. 2 publishers give 3.
                // With no users it stays 0 and videos start at row 0.
                headerCount = list.size
            }
            if (lastVideosBean != null && !lastVideosBean!!.feeds.isNullOrEmpty()) {
                videosTrackList = lastVideosBean!!.trackList
                videosList.addAll(lastVideosBean!!.feeds)
                list.addAll(lastVideosBean!!.feeds)
            }
            if (!list.isNullOrEmpty()) {
                generalList = ArrayList(list)
                adapter?.setItems(list)
                adapter?.notifyDataSetChanged()
                // A refresh returns the list to its top.
                requireView().findViewById<MxRecyclerView>(R.id.recycler_view)!!
                    .smoothScrollToPosition(0)
            }
        }
        // Playback resumes after both load-more and refresh. It is paused in doLoad while a refresh
        // loads.
        autoPlayManager?.resumePlay()
    }

    /**
     * Routes a video row action by its type string; any other type is ignored.
     */
    private fun doAction(type: String, item: FeedItem, position: Int) {
        when (type) {
            "like" -> {
                likeCheckLogin(item, position)
            }
            "share" -> {
                showActionDialog(item, position)
            }
            "comment" -> {
                showCommentDialog(item, position)
            }
        }
    }

    /**
     * When the share sheet reports a change at a position, one share is added there and sent to
     * the server.
     */
    private val shareCountCallback: IndexCallback = object : IndexCallback {
        override fun onItemChanged(position: Int) {
            updateCount("share", 1, position, true)
        }

        override fun onItemRemoved(position: Int) {}
    }

    /**
     * The share sheet gets this fragment's share callback, so a finished share bumps the count at
     * the same adapter position.
     */
    private fun showActionDialog(item: FeedItem, position: Int) {
        val fragment = ActionSheetFragment.newInstance(
            FeedActionProvider(item),
            DetailActionListener(
                item,
                position,
                18,
                shareCountCallback
            ),
            fromStack
        )
        FragmentUtils.showFragment(childFragmentManager, fragment, "actionDialog")
    }

    private fun showCommentDialog(item: FeedItem, position: Int) {
        // Items without a publisher get no comment dialog.
        if (item.publisher == null) {
            return
        }
        WelvilorAnalyticsLogger.logItemComment(item, 18, fromStack)
        val dialog = CommentListDialogFragment.create(item, 18, fromStack)
        // Comment count changes are added locally only (needUpdate false), so nothing is sent to
        // the server from here.
        dialog.bindCommentCountListener(object : ValueCallback<Long> {
            override fun onResult(count: Long?) {
                updateCount("comment", count!!.toInt(), position, false)
            }
        })
        dialog.show(childFragmentManager, "comment")
    }

    /**
     * Losing the network pauses playback. Regaining it resumes only while the tab is visible and
     * attached.
     */
    override fun onNetworkChanged(isConnected: Boolean) {
        super.onNetworkChanged(isConnected)
        if (!isConnected) {
            autoPlayManager?.pausePlay()
        } else if (userVisibleHint && isAdded) {
            autoPlayManager?.resumePlay()
        }
    }

    /**
     * Offline taps only show a toast. Otherwise the delta is -1 for an item already liked and +1
     * otherwise, and updateCount applies it.
     */
    private fun likeChange(item: FeedItem, position: Int) {
        if (!ConnectivityUtils.isConnected(context)) {
            Toast.makeText(BaseApp.getAppContext(), R.string.no_internet, Toast.LENGTH_SHORT)
                .show()
            return
        }
        updateCount("like", if (item.liked) -1 else 1, position, true)
        // updateCount toggles liked on the adapter's item at this position. When that is the same
        // object as item, liked already holds the new state, so true logs a like and false a
        // cancel.
        if (item.liked) {
            WelvilorAnalyticsLogger.logLikeClicked(
                item,
                18,
                position,
                fromStack
            )
        } else {
            WelvilorAnalyticsLogger.logLikeCanceled(
                item,
                18,
                position,
                "action",
                fromStack
            )
        }
    }

    /**
     * Applies a count delta to the video at an adapter position, redraws that row with a per-type
     * payload, and optionally reports the delta to the server.
     */
    private fun updateCount(type: String, count: Int, position: Int, needUpdate: Boolean) {
        val list = adapter?.items
        if (list.isNullOrEmpty() || position < 0 || position >= list.size) {
            return
        }
        // The position must be valid in both the adapter items and generalList; header rows fail
        // the FeedItem cast below.
        if (generalList.isEmpty() || position < 0 || position >= generalList.size) {
            return
        }
        val item = list[position] as? FeedItem
        item ?: return
        var payloads = -1
        when (type) {
            "like" -> {
                // Example: a liked item with likeCount 10 and count -1 becomes 9 and not liked.
                payloads = 0
                item.likeCount = item.likeCount + count
                item.liked = !item.liked
            }
            "share" -> {
                payloads = 1
                item.wShareCount = item.wShareCount + count
            }
            "comment" -> {
                payloads = 4
                item.commentCount = item.commentCount + count
                // Comment counts never go below zero.
                if (item.commentCount < 0) {
                    item.commentCount = 0
                }
            }
        }
        generalList[position] = item
        // Keeps videosList in step; the video index is the position minus headerCount.
        videosList[getVideoIndex(position)] = item
        adapter?.notifyItemChanged(
            position, payloads
        )
        // Only like and share pass true here. On server success, a +1 like logs like-success
        // events and a share logs share-submitted tracking.
        if (needUpdate) {
            ViewCountManager.updateCount(
                item.id,
                type,
                count,
                object : BaseResultHandler<UpdateCountBean>() {
                    override fun onSuccess(resource: UpdateCountBean?) {
                        super.onSuccess(resource)
                        if (TextUtils.equals(type, "like") && count == 1) {
                            WelvilorAnalyticsLogger.logLikeSucceed(
                                item,
                                18,
                                position,
                                fromStack
                            )
                            AnalyticsTracker.getInstance().trackLike(18, item)
                        } else if (TextUtils.equals(type, "share")) {
                            AppsFlyerTracker.trackShareSubmitted(
                                item,
                                18
                            )
                        }
                    }
                })
        }
    }

    override fun updateFeedItem(event: FeedItemDetailEvent) {
        // event.count is a video index and is shifted into adapter space only for the bounds
        // check. The item itself is found by id across the whole list. Only the first match is
        // updated.
        val index = event.count + headerCount
        val list = adapter?.items
        if (list.isNullOrEmpty() || index < 0 || index >= list.size) {
            return
        }
        if (generalList.isEmpty() || index < 0 || index >= generalList.size) {
            return
        }
        // Like changes redraw with payload 0; share, comment and other sources use -1.
        var payloads = 0
        for (i in list.indices) {
            val item = list[i] as? FeedItem ?: continue
            if (item.id == event.feedItem.id) {
                when (event.source) {
                    "like" -> {
                        item.likeCount = event.feedItem.likeCount
                        item.liked = event.feedItem.liked
                    }
                    "share" -> {
                        payloads = -1
                        item.wShareCount = event.feedItem.wShareCount
                    }
                    "comment" -> {
                        payloads = -1
                        item.commentCount = event.feedItem.commentCount
                    }
                    else -> payloads = -1
                }
                generalList[i] = item
                videosList[getVideoIndex(i)] = item
                adapter?.notifyItemChanged(i, payloads)
                break
            }
        }
    }

    /**
     * Turns an adapter position into a videosList index; e.g. headerCount 4 and position 5 give 1.
     * Header rows give negative values.
     */
    private fun getVideoIndex(position: Int): Int {
        return position - headerCount
    }

    companion object {
        /**
         * Stores the search words, query source and from-stack in the fragment's arguments under
         * the keys shown.
         */
        fun newInstance(
            searchWords: String?,
            queryFrom: String,
            fromStack: FromStack?
        ): SearchGeneralFragment {
            val args = Bundle()
            args.putString("key_words", searchWords)
            args.putString("query_from", queryFrom)
            FromStack.putToBundle(args, fromStack)
            val fragment = SearchGeneralFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
