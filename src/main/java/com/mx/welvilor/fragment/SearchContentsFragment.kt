/*
 * The fragment hosts three result tabs in a pager and keeps the current query in its own
 * arguments. New tabs read those arguments, and live tabs are reached through IReStartSearch.
 * updateSearch rewrites the arguments and pushes the query to each live tab. reset asks each tab
 * to report its last viewed item. A SearchActionTracker posted on EventBus switches to the users
 * tab while this fragment is registered, from onCreate to onDestroy.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.mx.welvilor.fromstack.FromStack
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.fragment_search_contents.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The results of a search: tabs all, videos and users (v2/tab/search), each a
 * SearchResultBaseFragment. A new query goes to every tab.
 */
class SearchContentsFragment : FromStackFragment() {

    /**
     * Both loops reach only child fragments that implement this.
     */
    interface IReStartSearch {
        fun restartSearch(keyWords: String, queryFrom: String)

        fun trackLastViewedItem()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_contents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A limit of 2 keeps all three tabs alive, so the child manager's fragment list holds each
        // of them when a query is pushed.
        search_view_pager.offscreenPageLimit = 2
        search_view_pager.adapter = ResultPagerAdapter(childFragmentManager)
        search_tab_layout.setupWithViewPager(search_view_pager)
    }

    fun updateSearch(words: String, queryFrom: String) {
        // Saved in the arguments so tabs created later start with the new query.
        arguments?.putString("key_words", words)
        arguments?.putString("query_from", queryFrom)
        for (fragment in childFragmentManager.fragments) {
            if (fragment is IReStartSearch) {
                fragment.restartSearch(words, queryFrom)
            }
        }
    }

    /**
     * Reports the last item viewed on each tab, when the search screen is left.
     */
    fun reset() {
        // Reading childFragmentManager throws when the fragment is not attached, so a detached
        // fragment skips the reports.
        if (!isAdded) return
        for (fragment in childFragmentManager.fragments) {
            if (fragment is IReStartSearch) {
                fragment.trackLastViewedItem()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(tracker: SearchActionTracker) {
        // "More users" in the all tab opens the users tab.
        if (view != null) search_view_pager.currentItem = 2
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private inner class ResultPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

        override fun getItem(position: Int): Fragment {
            // The words may be null if absent; queryFrom falls back to an empty string.
            val words = arguments?.getString("key_words")
            val queryFrom = arguments?.getString("query_from") ?: ""
            return when (position) {
                0 -> SearchGeneralFragment.newInstance(words, queryFrom, fromStack)
                1 -> SearchVideosFragment.newInstance(words, queryFrom, fromStack)
                else -> SearchUserFragment.newInstance(words, queryFrom, fromStack)
            }
        }

        override fun getCount(): Int = 3

        override fun getPageTitle(position: Int): CharSequence = getString(
            when (position) {
                0 -> R.string.search_tab_all
                1 -> R.string.search_tab_videos
                else -> R.string.search_tab_users
            }
        )
    }

    class SearchActionTracker {
        fun track() {
            // Posts itself; a registered SearchContentsFragment then shows the users tab.
            EventBus.getDefault().post(this)
        }
    }

    companion object {
        /**
         * Stores the query, its source and the from-stack in the arguments that the pager adapter
         * reads.
         */
        fun newInstance(words: String, queryFrom: String, fromStack: FromStack?): SearchContentsFragment {
            val bundle = Bundle()
            bundle.putString("key_words", words)
            bundle.putString("query_from", queryFrom)
            FromStack.putToBundle(bundle, fromStack)
            val fragment = SearchContentsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
