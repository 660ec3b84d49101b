/*
 * Gives a vertical pager one FollowingSuggestFragment per FeedItem and handles playback and
 * preloading as the user swipes. setItems replaces the list, rebuilds the item-to-index map and
 * notifies the pager, and getItemPosition uses that map to keep or drop existing pages. On
 * selection the adjacent page is paused and the new one waits in pendingPosition until
 * onPageScrolled starts it. VideoCacheManager preloading runs on each selection and on each
 * PlayPositionNotifier bus event, so unregisterBus must be called when the adapter is discarded.
 */
package com.mx.welvilor.adapter

import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.mx.welvilor.BaseApp
import com.mx.welvilor.fragment.CachedFragmentPagerAdapter
import com.mx.welvilor.fragment.FollowingSuggestFragment
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.preload.PlayPositionNotifier
import com.mx.welvilor.preload.VideoCacheManager
import com.mx.welvilor.view.VerticalViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.WeakHashMap

class FeedPagerAdapter2(
    fm: FragmentManager,
    private var viewPager: VerticalViewPager?,
    private val fromType: Int,
    private val fromStack: FromStack
) : CachedFragmentPagerAdapter(fm), VerticalViewPager.OnPageChangeListener {

    private val items = ArrayList<FeedItem>()
    /**
     * Index of each item in items, rebuilt on every setItems, and read by getItemPosition to tell
     * whether a saved page still sits at the same index.
     */
    private val itemPositions = HashMap<FeedItem?, Int>()
    private val activeFragments = WeakHashMap<Fragment?, Int>()

    private var currentPosition = 0
    /**
     * Selected page not yet started; -1 means none, and since pager positions are never below 0,
     * onPageScrolled then resumes nothing.
     */
    private var pendingPosition = -1
    private fun getItems() : List<FeedItem>{
        return items
    }

    init {
        viewPager?.addOnPageChangeListener(this)
        EventBus.getDefault().register(this)
    }

    private fun getFragmentAt(position: Int): FollowingSuggestFragment? {
        val pager = viewPager
        if (pager == null)
            return null
        val holder = pager.getPageObject(position)
        if (holder is ItemHolder) {
            return holder.fragment as FollowingSuggestFragment
        }
        return null
    }


    // Stops playback on the page next to the newly selected one, on the side the pager came from.
    private fun pauseNeighborFragment(position: Int) {
        // Reads currentPosition before onPageSelected overwrites it: moving from 4 to 3 pauses
        // page 4, and moving from 4 to 5 also pauses page 4.
        val index = if (currentPosition > position) position + 1 else position - 1
        getFragmentAt(index)?.run {
            setUserVisibleHint(false)
            setPlayWhenReady(false)
        }
    }


    private fun resumeFragment(position: Int) {
        getFragmentAt(position)?.forcePlayBackWhenSelected()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PlayPositionNotifier) {
        VideoCacheManager.getInstance(BaseApp.getAppContext()).preloadNearby(event.position, getItems())
    }

    fun setItems(list: List<FeedItem>?) {
        // A null list leaves the current items and pages untouched, but the cache position below
        // is still reset.
        list?.let {
            items.clear()
            updatePositionMap(it, true)
            items.addAll(it)
            setDestroyInactive(true)
           notifyDataSetChanged()
        }
        VideoCacheManager.getInstance(BaseApp.getAppContext()).resetPosition()
    }

    override fun onPageSelected(position: Int) {
        pauseNeighborFragment(position)
        currentPosition = position
        pendingPosition = position
        VideoCacheManager.getInstance(BaseApp.getAppContext()).preloadNearby(position, getItems())
        if (position > currentPosition) {
            currentPosition = position
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    // Starts the selected page once the scroll has almost settled on it.
    override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPixel: Int) {
        // pos below pending means the pager is moving forward onto it, so it is resumed once the
        // offset passes 0.99; pos equal to pending means moving back onto it, so it is resumed
        // once the offset drops under 0.01. Resetting to -1 makes this fire once per selection.
        if (pos < pendingPosition) {
            if (posOffset > 0.99f) {
                resumeFragment(pendingPosition)
                pendingPosition = -1
            }
        } else if (pos == pendingPosition) {
            if (posOffset < 0.01f) {
                resumeFragment(pendingPosition)
                pendingPosition = -1
            }
        }
    }

    public override fun saveState(): Parcelable? {
        return (super.saveState() as Bundle?)?.let { savedState ->
            if (savedState.containsKey("states"))
                savedState.remove("states")
            savedState
        }
    }

    /**
     * The "data" and "position" keys written here are the ones getItemPosition reads back from a
     * page's saved state.
     */
    override fun getItemArguments(position: Int): Bundle? {
        val item = getFeedItem(position)
        val arguments = Bundle()
        arguments.run {
            putParcelable("data", item)
            putInt("position", position)
            putInt("from_type", fromType)
        }
        return arguments
    }

    fun getFeedItem(position: Int): FeedItem? {
        if (position in 0 until items.size)
            return items[position]
        return null
    }

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        // Indexes items directly, so an out-of-range position throws, unlike getFeedItem, which
        // returns null.
        val item = items[position]
        val fragment = newFragment(position, item)
        activeFragments[fragment] = position
        return fragment
    }

    fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    private fun updatePositionMap(list: List<FeedItem>, override: Boolean) {
        if (override)
            itemPositions.clear()
        var startIndex = if (override) 0 else items.size
        for (item in list) {
            itemPositions[item] = startIndex++
        }
    }

    private fun newFragment(position: Int, item: FeedItem): FollowingSuggestFragment {
        return FollowingSuggestFragment.newInstance(item,position, fromType, fromStack)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItemPosition(obj: Any): Int {
        (obj as ItemHolder).savedState?.let {
            val item = it.getParcelable<FeedItem>("data")
            val index = itemPositions[item]
            if (index != null && (!it.containsKey("position") || it.getInt("position") == index))
                return POSITION_UNCHANGED
        }
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        val fragment = (obj as ItemHolder).fragment
        activeFragments.remove(fragment)
    }
}
