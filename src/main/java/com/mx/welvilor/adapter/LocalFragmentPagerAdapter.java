/*
 * State pager adapter that shows LocalItems as LocalDetailFragments of one fixed type. Each
 * created fragment's index is kept in a weak map. getItemPosition rebuilds a page when its "data"
 * argument no longer equals the item now at that index. setLocalItems replaces the whole list and
 * refreshes, and saved state omits fragment states.
 */
package com.mx.welvilor.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mx.welvilor.fragment.LocalDetailFragment;
import com.mx.welvilor.module.LocalItem;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class LocalFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<LocalItem> localItems = new ArrayList<>();
    /**
     * Weakly keyed so destroyed fragments are not held; entries are removed in destroyItem.
     */
    private WeakHashMap<Object, Integer> fragmentPositions = new WeakHashMap<>();
    private int type;

    public LocalFragmentPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
    }

    /**
     * A fragment without arguments or "data" counts as unchanged, and one with an unknown or
     * out-of-range index counts as changed. Example: a fragment built at index 2 for A, where
     * index 2 now holds B, reports changed.
     */
    private boolean isDataChanged(Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != null && fragment.getArguments() != null) {
            final Parcelable data = fragment.getArguments().getParcelable("data");
            if (data == null) {
                return false;
            }

            Integer position = fragmentPositions.get(object);
            if (position != null && position >= 0 && position < localItems.size()) {
                return !data.equals(localItems.get(position));
            }
            return true;
        }

        return false;
    }

    protected Fragment createFragment(int position, LocalItem item) {
        return LocalDetailFragment.newInstance(item, position, type);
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

    @Override
    public Fragment getItem(int i) {
        final LocalItem item = localItems.get(i);
        Fragment f = createFragment(i, item);
        fragmentPositions.put(f, i);
        return f;
    }

    /**
     * A null list is ignored; otherwise the list is replaced wholesale, and getItemPosition then
     * sorts out which pages to rebuild.
     */
    public void setLocalItems(List<? extends LocalItem> items) {
        if (items != null) {
            localItems.clear();
            localItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return localItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return isDataChanged(object) ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentPositions.remove(object);
    }
}
