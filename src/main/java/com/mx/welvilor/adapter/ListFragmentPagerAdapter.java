/*
 * List-backed pager adapter whose subclasses create one fragment per item. itemPositions maps each
 * item to its index, and getItemPosition compares a page's saved "data" and "position" against it
 * to decide whether the pager keeps that page. Every list change must therefore renumber
 * itemPositions before notifyDataSetChanged. The adapter also listens to its own pager. On
 * selection it hides the previous DetailFragment, records currentPosition and activePosition, and
 * preloads nearby videos. Once scrolling settles on activePosition it calls
 * forcePlayBackWhenSelected.
 */
package com.mx.welvilor.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.fragment.CachedFragmentPagerAdapter;
import com.mx.welvilor.fragment.DetailFragment;
import com.mx.welvilor.preload.VideoCacheManager;
import com.mx.welvilor.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ListFragmentPagerAdapter<T> extends CachedFragmentPagerAdapter
        implements VerticalViewPager.OnPageChangeListener {
    private List<T> items = new ArrayList<>();
    /**
     * Maps each item to its list index so getItemPosition can tell whether an existing page still
     * matches. It must be renumbered whenever items shift. For duplicate items only the last index
     * is kept.
     */
    private Map<Object, Integer> itemPositions = new HashMap<>();
    /**
     * Index each fragment was created at, keyed weakly so a fragment the pager drops is not kept
     * reachable by this map; cleared in destroyItem.
     */
    private WeakHashMap<Object, Integer> fragmentPositions = new WeakHashMap<>();
    private VerticalViewPager viewPager;
    /**
     * -1 means no selected page is waiting to start playback.
     */
    private int activePosition = -1;

    /**
     * Last selected page; FeedPagerAdapter.insertAd reads it.
     */
    protected int currentPosition;

    public ListFragmentPagerAdapter(FragmentManager fm, VerticalViewPager viewPager) {
        super(fm);
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * Returns null when there is no pager, when the page object is not an ItemHolder, or when its
     * fragment is not a DetailFragment.
     */
    private DetailFragment getVisibleFragment(int position) {
        if (viewPager == null) {
            return null;
        }

        Object itemHolder = viewPager.getPageObject(position);
        if (!(itemHolder instanceof ItemHolder)) {
            return null;
        }

        if (!(((ItemHolder) itemHolder).getFragment() instanceof DetailFragment)) {
            return null;
        }

        return (DetailFragment) ((ItemHolder) itemHolder).getFragment();
    }

    private void deactivateNeighbor(int position) {
        // The page being left lies below when moving up and above when moving down. Example: going
        // from 4 to 3 hides page 4.
        int neighborPos = currentPosition > position ? position + 1 : position - 1;
        DetailFragment neighbor = getVisibleFragment(neighborPos);
        if (neighbor != null) {
            neighbor.setUserVisibleHint(false);
            neighbor.setMenuVisibility(false);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentPositions.remove(((ItemHolder) object).getFragment());
    }

    @Override
    public Fragment getItem(int position) {
        final T item = items.get(position);
        Fragment f = createFragment(position, item);
        fragmentPositions.put(f, position);
        return f;
    }

    protected abstract Fragment createFragment(int position, T item);

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_UNCHANGED only if the saved item is still listed and any saved
        // "position" matches. Example: an item saved at 3 that now sits at 4 gets POSITION_NONE,
        // so its page is rebuilt.
        final Bundle arguments = ((ItemHolder) object).getSavedState();
        if (arguments != null) {
            final Parcelable data = arguments.getParcelable("data");
            final Integer position = itemPositions.get(data);
            if (position != null && (!arguments.containsKey("position")
                    || arguments.getInt("position") == position)) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }
        return POSITION_NONE;
    }

    /**
     * With replace, numbering starts at 0. When appending it starts at the current size, so this
     * must run before the new items are added, as addItems does. Example: 5 items plus 2 more
     * gives indexes 5 and 6.
     */
    protected void updateItemPositions(List<T> items, boolean replace) {
        if (replace) {
            itemPositions.clear();
        }
        int index = 0;
        int startIndex = replace ? 0 : this.items.size();
        for (T item : items) {
            itemPositions.put(item, startIndex + index++);
        }
    }

    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        updateItemPositions(items, false);
        this.items.addAll(items);
        setDestroyInactive(false);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        updateItemPositions(items, true);
        this.items.addAll(items);
        setDestroyInactive(true);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (item == null) {
            return;
        }

        // Only the first equal occurrence is removed.
        items.remove(item);
        updateItemPositions(items, true);
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        // Fragment states are not kept in the saved state
        if (bundle != null) {
            if (bundle.containsKey("states")) {
                bundle.remove("states");
            }
        }
        return bundle;
    }

    public void onRelease() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Notify the selected page once scrolling has settled on it
        if (position < activePosition) {
            // An offset near 1 while coming from above means the active page is almost fully in
            // view.
            if (positionOffset > 0.99f) {
                resumeFragment(activePosition);
                // Reset so forcePlayBackWhenSelected fires once per selection.
                activePosition = -1;
            }
        } else if (position == activePosition) {
            // An offset near 0 on the active page itself means the scroll has settled there.
            if (positionOffset < 0.01f) {
                resumeFragment(activePosition);
                activePosition = -1;
            }
        }
    }

    private void resumeFragment(int activePosition) {
        DetailFragment fragment = getVisibleFragment(activePosition);
        if (fragment != null) {
            fragment.forcePlayBackWhenSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        deactivateNeighbor(position);
        this.currentPosition = position;
        // Arms onPageScrolled to trigger playback once scrolling settles.
        this.activePosition = position;
        VideoCacheManager.getInstance(BaseApp.getAppContext()).preloadNearby(position, getItems());
    }

    public T getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }
}
