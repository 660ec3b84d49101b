/*
 * Shows the following tab on top of HomeHotFragmentBase and decides when its feed is reloaded. The
 * followChanged flag is set by a login while the fragment is not resumed, or by updateFollowState
 * when feed items are removed. onResume reads and clears that flag, and reloads only when both the
 * feed and suggestion adapters are empty. loadData skips fresh loads while offline with no data.
 * The suggestion slide-up guide animates until it is hidden, and a shared-preference marker stops
 * it from coming back.
 */
package com.mx.welvilor.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mx.welvilor.BaseApp
import com.mx.welvilor.activity.HomeActivity
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.listener.LoginCallbackAdapter
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.PublisherBean
import com.mx.welvilor.network.NetworkStateWatcher
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.CollectionUtils
import com.mx.welvilor.utils.PageNameResolver
import com.mx.welvilor.utils.SharedPrefUtils
import com.mx.welvilor.utils.ViewAnimUtils
import com.torvitec.login.model.UserInfo
import com.torvitec.login.open.UserManager
import kotlinx.android.synthetic.main.fragment_home_hot.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowingFragment : HomeHotFragmentBase() {

    /**
     * Starts true so the first onResume runs the empty-data check; reset to false on each check in
     * reloadWhenDataEmptyAndFollowChanged.
     */
    var followChanged: Boolean = true

    private var mSlideUpAnimator: ObjectAnimator? = null

    override fun getAdName(): String {
        return "following"
    }

    override fun getTabTypeName(): String? {
        return "Following"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // This is paired with the unregister in onDestroyView, so the callback is held only while
        // the view exists.
        UserManager.registerLoginCallback(loginCallback)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        UserManager.unregisterLoginCallback(loginCallback)
    }


    override fun getType(): Int {
        // Reads the index set by newInstance, giving 0 when there are no arguments.
        return arguments?.getInt("index") ?: 0
    }

    override fun onResume() {
        super.onResume()
        // This event is logged on every resume while the suggestion layout is visible, not only
        // the first time.
        if (suggest_layout.visibility == View.VISIBLE) {
            WelvilorAnalyticsLogger.logFollowSugShown()
        }
        reloadWhenDataEmptyAndFollowChanged()
    }

    override fun hideSuggestSlideUpGuide() {
        if (suggest_layout.visibility == View.GONE) {
            return
        }
        if (suggest_slide_up.visibility == View.VISIBLE) {
            suggest_slide_up.visibility = View.GONE
            // Stops the infinitely repeating animator started in showSuggestSlideUpGuideIfNeed.
            mSlideUpAnimator?.cancel()
            // remember that the guide has been dismissed
            SharedPrefUtils.putInt(
                requireContext(),
                "suggest_slide_up_guide",
                20010855
            )
        }
    }

    private fun reloadWhenDataEmptyAndFollowChanged() {
        if (followChanged) {
            // Cleared before the emptiness test, so each time the flag is set it causes at most
            // one reload attempt.
            followChanged = false;
            if (hasNoFollowData()) {
                loadData(false)
            }
        }
    }

    private fun checkNetWorkAndShowTip(): Boolean {
        // This applies only when offline and both adapters are empty. Returning true makes
        // loadData skip the network load.
        if (!NetworkStateWatcher.isNetworkAvailable(BaseApp.getAppContext()) && hasNoFollowData()) {
            // The page-shown event is logged only when fadeIn returns true.
            if (ViewAnimUtils.fadeIn(turnInternet)) {
                WelvilorAnalyticsLogger.logNoConnectionPageShow(PageNameResolver.toPageName(getType()))
            }
            ViewAnimUtils.fadeOutAll(loadRetry)
            return true
        }
        return false
    }

    private fun hasNoFollowData(): Boolean {
        // Returns false if either adapter is null, so the fragment never counts as empty before
        // both adapters exist.
        return adapter != null && adapter!!.count <= 0 && getSuggestAdapter() != null && getSuggestAdapter()!!.count <= 0
    }

    override fun getFrom(): From {
        return FromFactory.following()
    }

    companion object {

        fun newInstance(index: Int, fromStack: FromStack?): FollowingFragment {
            val bundle = Bundle()
            bundle.putInt("index", index)
            FromStack.putToBundle(bundle, fromStack)
            val fragment = FollowingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun loadData(loadMore: Boolean) {
        // Only fresh loads are blocked while offline; load-more requests always go on to the base
        // class.
        if (!loadMore && checkNetWorkAndShowTip()) {
            swipeRefreshLayout.isRefreshing = false
            // The refresh spinner is stopped first, then HomeActivity is told through
            // HomeRefreshCommand before returning.
            HomeActivity.HomeRefreshCommand().onEvent()
            return
        }
        super.loadData(loadMore)
    }

    override fun showNoDataLayout() {
        ViewAnimUtils.fadeIn(loadRetry)
        view_pager.visibility = View.GONE
        suggest_view_pager.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: CardSwitchCommand) {
        command.execute(this)
    }

    override fun showSuggestSlideUpGuideIfNeed() {
        if (suggest_layout.visibility == View.GONE) {
            return
        }
        // Skips the guide once hideSuggestSlideUpGuide has stored this same marker value under
        // this key.
        if (SharedPrefUtils.getInt(
                requireContext(),
                "suggest_slide_up_guide",
                0
            ) == 20010855
        ) {
            return
        }
        suggest_slide_up.setVisibility(View.VISIBLE)
        // Moves the guide up and down between -10 and 10 pixels, one cycle per second, until
        // hideSuggestSlideUpGuide cancels it.
        mSlideUpAnimator = ObjectAnimator.ofFloat(suggest_slide_up, "translationY", -10f, 10f, -10f)
        mSlideUpAnimator?.setDuration(1000)
        mSlideUpAnimator?.setRepeatCount(ObjectAnimator.INFINITE)
        mSlideUpAnimator?.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ForceRefreshCommand) {
        command.execute(this)
    }

    class ForceRefreshCommand : TypedEventReceiver<FollowingFragment> {
        override fun execute(context: FollowingFragment) {

        }
    }

    class CardSwitchCommand : TypedEventReceiver<FollowingFragment> {
        override fun execute(context: FollowingFragment) {
            context.switchSuggestItem()
        }
    }

    private fun switchSuggestItem() {
        val size = getSuggestAdapter()?.count!!
        if (size > 0) {
            val currentItem = suggest_view_pager.currentItem
            // Advances one page but never past the last one. For example, with size 3, page 1
            // moves to 2 and page 2 stays.
            if (currentItem >= 0 && currentItem < size - 1) {
                suggest_view_pager.setCurrentItem(currentItem+1, true)
            }
        }
    }

    private val loginCallback = object : LoginCallbackAdapter() {
        override fun onSucceed(info: UserInfo?) {
            super.onSucceed(info)
            // While resumed the flag is left unchanged, so a reload happens only on a later
            // resume.
            if (!isResumed) {
                followChanged = true
            }
        }
    }

    override fun updateFollowState(publisher: PublisherBean) {
        // Nothing is done unless the publisher's followState is 0.
        if (publisher.followState != 0) {
            return
        }
        if (CollectionUtils.isEmpty(adapter!!.items)) {
            return
        }
        val list = adapter!!.items
        // The method loops over a copy of the items. Items that are not FeedItems, and items with
        // no publisher, are always kept. Items whose publisher id matches the given id are
        // dropped; TextUtils.equals also treats two null ids as a match.
        val copyList: MutableList<Any> = ArrayList<Any>(list)
        val newList = ArrayList<Any>()
        for (item in copyList) {
            if (item !is FeedItem) {
                newList.add(item)
                continue
            }
            val itemPublisher = item.publisher
            if (itemPublisher == null) {
                newList.add(item)
                continue
            }
            if (TextUtils.equals(itemPublisher.id, publisher.id)) {
                continue
            }
            newList.add(item)
        }
        // The adapter is replaced and the flag set only when something was removed. For example, 5
        // items with 2 from the publisher leave 3 items.
        if (newList.size != copyList.size) {
            adapter!!.setItems(newList as List<FeedItem>)
            followChanged = true
        }
    }

}
