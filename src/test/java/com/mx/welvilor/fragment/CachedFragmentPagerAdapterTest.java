/*
 * Drives the pager adapter by hand, calling startUpdate, destroyItem, instantiateItem,
 * setPrimaryItem and finishUpdate as a pager would during a swipe. instantiateItem returns an
 * ItemHolder around the fragment, and the tests tell reuse from creation by comparing those
 * fragments by identity, by counting getItem calls and by reading their arguments.
 */
package com.mx.welvilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mx.welvilor.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The vertical feed pager keeps a left page's fragment and hands it to the next page with that
 * page's arguments, unless the adapter says not to keep it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CachedFragmentPagerAdapterTest {

    /**
     * Ten fixed pages; created counts getItem calls, and keep is what shouldKeepFragment answers
     * for every fragment.
     */
    private static class PageAdapter extends CachedFragmentPagerAdapter {
        int created;
        boolean keep = true;

        PageAdapter(FragmentActivity activity, int behavior) {
            super(activity.getSupportFragmentManager(), behavior);
        }

        @Override
        protected boolean shouldKeepFragment(Fragment fragment) {
            return keep;
        }

        /**
         * Each page's arguments hold only its position under "page", which is how the page a
         * reused fragment now serves is read back.
         */
        @Override
        protected Bundle getItemArguments(int position) {
            Bundle args = new Bundle();
            args.putInt("page", position);
            return args;
        }

        /**
         * Each call makes a new fragment, so created equals the number of fragments made rather
         * than pages shown.
         */
        @Override
        public Fragment getItem(int position) {
            created++;
            Fragment fragment = new Fragment();
            fragment.setArguments(getItemArguments(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return 10;
        }
    }

    private FrameLayout container;

    private PageAdapter adapterOnScreen() {
        return adapterOnScreen(0);
    }

    /**
     * The behavior value goes to the superclass unchanged: the last test passes 1, the others 0.
     */
    private PageAdapter adapterOnScreen(int behavior) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        // The container gets an id and becomes the activity's content, so it is an attached view
        // the adapter's fragments can be placed in.
        container.setId(0x7f7f0001);
        activity.setContentView(container);
        return new PageAdapter(activity, behavior);
    }

    /**
     * Emulates one swipe inside a single update: the previous page at position − 1 is destroyed
     * with its holder before the new position is instantiated, so a kept fragment is free to be
     * handed on. For position 1, page 0 leaves and page 1 is built.
     */
    private Fragment show(PageAdapter adapter, int position, Object leaving) {
        adapter.startUpdate(container);
        if (leaving != null) {
            adapter.destroyItem(container, position - 1, leaving);
        }
        CachedFragmentPagerAdapter.ItemHolder holder =
                (CachedFragmentPagerAdapter.ItemHolder) adapter.instantiateItem(container, position);
        adapter.finishUpdate(container);
        return holder.getFragment();
    }

    @Test
    public void leftPageIsReusedWithTheNewPagesArguments() {
        PageAdapter adapter = adapterOnScreen();
        adapter.startUpdate(container);
        Object first = adapter.instantiateItem(container, 0);
        adapter.finishUpdate(container);
        Fragment firstFragment = ((CachedFragmentPagerAdapter.ItemHolder) first).getFragment();

        Fragment second = show(adapter, 1, first);

        assertSame(firstFragment, second);
        // Only one getItem call was made, so page 1 got no fragment of its own.
        assertEquals(1, adapter.created);
        assertEquals(1, second.getArguments().getInt("page"));
        // Besides the new page number, the reused fragment's arguments carry the "_re_init_" flag
        // set to true.
        assertTrue(second.getArguments().getBoolean("_re_init_"));
        assertTrue(second.isAdded());
    }

    @Test
    public void fragmentNotKeptIsRemovedAndANewOneMade() {
        PageAdapter adapter = adapterOnScreen();
        // With shouldKeepFragment answering false, the left fragment is removed and page 1 needs
        // its own getItem call, making two creations.
        adapter.keep = false;
        adapter.startUpdate(container);
        Object first = adapter.instantiateItem(container, 0);
        adapter.finishUpdate(container);
        Fragment firstFragment = ((CachedFragmentPagerAdapter.ItemHolder) first).getFragment();

        Fragment second = show(adapter, 1, first);

        assertNotSame(firstFragment, second);
        assertEquals(2, adapter.created);
        assertFalse(firstFragment.isAdded());
        assertEquals(1, second.getArguments().getInt("page"));
    }

    @Test
    public void switchingOnlyThePrimaryPageResumesItAndStopsTheOldOne() {
        // Under behavior 1, both pages are instantiated in one update but only page 0 is made
        // primary, so only it is resumed.
        PageAdapter adapter = adapterOnScreen(1);
        adapter.startUpdate(container);
        Object first = adapter.instantiateItem(container, 0);
        Object second = adapter.instantiateItem(container, 1);
        adapter.setPrimaryItem(container, 0, first);
        adapter.finishUpdate(container);
        Fragment firstFragment = ((CachedFragmentPagerAdapter.ItemHolder) first).getFragment();
        Fragment secondFragment = ((CachedFragmentPagerAdapter.ItemHolder) second).getFragment();
        assertTrue(firstFragment.isResumed());
        assertFalse(secondFragment.isResumed());

        // The swipe only changes the primary page.
        adapter.startUpdate(container);
        // No page is destroyed or created here; moving the primary page from 0 to 1 alone must
        // move the resumed state.
        adapter.setPrimaryItem(container, 1, second);
        adapter.finishUpdate(container);

        assertTrue(secondFragment.isResumed());
        assertFalse(firstFragment.isResumed());
    }
}
