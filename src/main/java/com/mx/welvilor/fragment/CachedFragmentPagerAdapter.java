/*
 * A ViewPager adapter that never builds or removes a fragment at once. instantiateItem,
 * destroyItem and setPrimaryItem only queue PendingItems, and finishUpdate applies the whole batch
 * in one transaction. When a page is destroyed, its fragment goes into a pool instead of being
 * removed, unless shouldKeepFragment refuses it. A newly created page then takes a pooled fragment
 * and refills its arguments, or else finds one by tag or creates it with getItem. Behavior 1
 * signals visibility through setMaxLifecycle (STARTED or RESUMED); any other value uses
 * setUserVisibleHint.
 */
package com.mx.welvilor.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.mx.welvilor.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 带Fragment缓存的适配器。
 * <p>
 * 该类尝试缓存当前Adapter中所有显示的Fragment，防止Fragment反复被创建/销毁的问题。
 */
public abstract class CachedFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * 为1时通过setMaxLifecycle控制非当前页的生命周期
     */
    private final int behavior;

    /**
     * The batch method finishUpdate(ViewGroup) handles these kinds in a fixed order, whatever order they were
     * queued in: all destroys, then all creates, then all set-primary entries.
     */
    private static final int PENDING_CREATE = 0;
    private static final int PENDING_DESTROY = 1;
    private static final int PENDING_SETPRIMARY = 2;

    /**
     * 一批update中暂存的待处理条目，在finishUpdate时统一处理
     */
    private List<PendingItem> pendingItems = new ArrayList<>(3);
    /**
     * The pool of fragments from destroyed pages. Destroys append to the tail, creates take from
     * the tail with pollLast, and destroyInactive drains it from the head.
     */
    private LinkedList<androidx.fragment.app.Fragment> reusableFragments = new LinkedList<>();

    /**
     * 是否将不再使用的缓存Fragment销毁掉
     */
    private boolean destroyInactive = false;

    /**
     * Shared by finishUpdate, switchPrimary, destroyFragment and obtainFragment. It is set back to
     * null after a commit, and switchPrimary begins one lazily if none exists.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * The fragment last made primary. destroyFragment clears it so switchPrimary never touches a
     * removed fragment.
     */
    private Fragment currentPrimary = null;

    /**
     * Returning false for a position makes that page skip the pool and go to obtainFragment.
     */
    protected boolean isReusable(int position) {
        return true;
    }

    /**
     * fragment能否被下次重用
     */
    protected boolean shouldKeepFragment(androidx.fragment.app.Fragment fragment) {
        // When this returns false, a destroyed page's fragment is removed instead of pooled. A
        // newly added fragment also gets a "nocache" tag suffix, so a later plain-tag lookup will
        // not find it.
        return true;
    }

    /**
     * The bundle is kept in the ItemHolder and becomes the arguments of a reused fragment; null is
     * allowed.
     */
    protected abstract Bundle getItemArguments(int position);

    /**
     * 创建对应位置的Fragment。
     *
     * @param position 待创建的Fragment的位置。
     * @return 代表新Fragment的{@link androidx.fragment.app.Fragment}实例，不可以返回null。
     */
    public abstract Fragment getItem(int position);

    /**
     * 获取对应位置Fragment的ID，通过此Id来标识该Fragment的唯一性。
     * @param position 该Fragment的位置。
     * @return Fragment的ID。
     */
    public long getItemId(int position) {
        // By default the ID is the position, so each container and position pair gets one tag.
        return position;
    }

    public CachedFragmentPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        // Behavior 0 selects the setUserVisibleHint path for visibility.
        this(fm, 0);
    }

    public CachedFragmentPagerAdapter(FragmentManager fm, int behavior) {
        fragmentManager = fm;
        this.behavior = behavior;
    }

    /**
     * Does nothing if the fragment is already primary. Otherwise the old primary loses menu
     * visibility and is capped at STARTED (or hinted invisible), and the new one is raised to
     * RESUMED (or hinted visible).
     */
    private void switchPrimary(Fragment fragment) {
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                if (behavior == 1) {
                    if (curTransaction == null) {
                        curTransaction = fragmentManager.beginTransaction();
                    }
                    curTransaction.setMaxLifecycle(currentPrimary, Lifecycle.State.STARTED);
                } else {
                    currentPrimary.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) {
                if (curTransaction == null) {
                    curTransaction = fragmentManager.beginTransaction();
                }
                curTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }

            currentPrimary = fragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The holder starts with no fragment and only gets one in finishUpdate(ViewGroup). Until then
        // isViewFromObject never matches it.
        ItemHolder itemHolder = new ItemHolder(position);
        itemHolder.setSavedState(getItemArguments(position));
        pendingItems.add(new PendingItem(container, position, itemHolder, PENDING_CREATE));
        return itemHolder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ItemHolder that instantiateItem returned; finishUpdate casts it back.
        pendingItems.add(new PendingItem(container, position, object, PENDING_DESTROY));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Deferred like the other calls, so a page created in the same batch already holds its
        // fragment when it is made primary.
        pendingItems.add(new PendingItem(container, position, object, PENDING_SETPRIMARY));
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragment tags embed the container ID, so a container without an ID is rejected. A new
        // batch starts from an empty queue.
        if( container.getId() == View.NO_ID){
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }else{
            pendingItems.clear();
        }

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A new transaction starts for each batch, replacing whatever curTransaction referred to
        // before.
        curTransaction = fragmentManager.beginTransaction();
        boolean needCommit = false;
        // All destroys run before any create, so a fragment freed in this batch can serve a page
        // created in the same batch. For example, if the pager destroys page 0 and creates page 2
        // together, page 0's fragment is pooled, then taken by page 2 with page 2's arguments.
        for (PendingItem pendingItem :pendingItems) {
            if (pendingItem.type == PENDING_DESTROY) {
                ItemHolder createdItem = (ItemHolder) pendingItem.object;
                Fragment fragment = createdItem.getFragment();
                if (fragment != null) {
                    if (shouldKeepFragment(fragment)) {
                        reusableFragments.add(fragment);
                    } else {
                        destroyFragment(fragment);
                        needCommit = true;
                    }
                    Logger.debug("DetailFragment-reused", "Caching item #" + getItemId(pendingItem.position)
                            + ": f=" + fragment.toString() + " v=" +
                            fragment.getView() + "\tc:" +
                            (currentPrimary == null ? null : currentPrimary.toString()));
                }
            }
        }
        for (PendingItem pendingItem :pendingItems) {
            if (pendingItem.type == PENDING_CREATE) {
                ItemHolder createdItem = (ItemHolder) pendingItem.object;
                Fragment fragment;
                if (isReusable(pendingItem.position)) {
                    // pollLast takes the most recently pooled fragment.
                    fragment = reusableFragments.pollLast();
                } else {
                    fragment = null;
                }
                if (fragment != null) {
                    createdItem.setFragment(fragment);
                    Bundle savedState = createdItem.getSavedState();
                    if (savedState != null) {
                        // The bundle is marked with "_re_init_" set to true before it is copied
                        // into the fragment's arguments, so a reused fragment carries that flag.
                        savedState.putBoolean("_re_init_", true);
                    }
                    Logger.debug("DetailFragment-reused", "Reusing item #" + getItemId(pendingItem.position)
                            + ": f=" + fragment.toString() + " v=" +
                            fragment.getView() + "\tc:" +
                            (currentPrimary == null ? null : currentPrimary.toString()));
                    //同步recreate的状态
                    Bundle args = fragment.getArguments();
                    if (args != null) {
                        // When arguments already exist, the same Bundle is cleared and refilled in
                        // place rather than replaced.
                        args.clear();
                        if (savedState != null) {
                            args.putAll(savedState);
                        }
                    } else {
                        fragment.setArguments(savedState);
                    }
                    //复用的fragment若不是当前页，重置为不可见状态
                    if (fragment != currentPrimary) {
                        fragment.setMenuVisibility(false);
                        fragment.setUserVisibleHint(false);
                    }
                } else {
                    // Nothing could be reused, so obtainFragment queues an attach or add, and the
                    // transaction must be committed.
                    createdItem.setFragment(obtainFragment(pendingItem.container, pendingItem.position));
                    needCommit = true;
                }
            }
        }
        // The pool is drained only after the creates, so only fragments that no page took in this
        // batch are removed.
        if (destroyInactive) {
            Fragment fragment = reusableFragments.poll();
            while (fragment != null) {
                destroyFragment(fragment);
                fragment = reusableFragments.poll();
                needCommit = true;
            }
        }
        // Set-primary runs last, after every holder in the batch has its fragment.
        for (PendingItem pendingItem :pendingItems) {
            if (pendingItem.type == PENDING_SETPRIMARY) {
                switchPrimary(((ItemHolder) pendingItem.object).getFragment());
            }
        }
        // The commit runs if a fragment was destroyed or newly obtained, or if the transaction
        // holds any other operation, such as a lifecycle cap set by switchPrimary.
        if (curTransaction != null && (needCommit || !curTransaction.isEmpty())) {
            // commitNow applies the operations synchronously, so added fragments are in place when
            // the pager next matches views through isViewFromObject. The loss-allowing variant
            // also works after the activity has saved its state.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
        pendingItems.clear();
    }

    /**
     * Only queues a remove in curTransaction, so it must be called while finishUpdate has a
     * transaction open.
     */
    private void destroyFragment(Fragment fragment) {
        Logger.infoCrash("DetailFragment-reused", "cache doDestroy");
        curTransaction.remove(fragment);
        if (fragment == currentPrimary) {
            currentPrimary = null;
        }
    }

    /**
     * For example, container ID 100 and item ID 3 give the tag "android:switcher:100:3". A
     * fragment still registered under that tag is re-attached; otherwise getItem creates one and
     * it is added.
     */
    private Fragment obtainFragment(ViewGroup container, int position) {
        long itemId = getItemId(position);
        String name = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null && shouldKeepFragment(fragment)) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            String tag = makeFragmentTag(container.getId(), itemId);
            if (!shouldKeepFragment(fragment)) {
                tag = tag + "nocache";
            }
            curTransaction.add(container.getId(), fragment,
                    tag);
        }
        // Every page except the primary starts hidden: menu off, and either capped at STARTED or
        // hinted invisible.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            if (behavior == 1) {
                curTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            } else {
                fragment.setUserVisibleHint(false);
            }
        }
        return fragment;
    }

    public void setDestroyInactive(boolean destroyInactive) {
        // Takes effect at the next finishUpdate.
        this.destroyInactive = destroyInactive;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        ItemHolder createdItem = (ItemHolder) object;
        // Returns false until finishUpdate has given the holder a fragment whose view is the one
        // passed in.
        return createdItem.getFragment() != null && createdItem.getFragment().getView() == view;
    }

    /**
     * 根据容器id和fragment的id生成标签。
     * @param viewId 容器id
     * @param id fragment的id
     * @return 用于生成fragment标签的字符串。
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager no adapter state; restoreState ignores whatever it
        // receives.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * One deferred adapter call: its container, its position, the ItemHolder it concerns, and its
     * PENDING_ kind.
     */
    public static class PendingItem {
        ViewGroup container;
        int position;
        Object object;
        int type;

        public PendingItem(ViewGroup container, int position, Object object, int type) {
            this.container = container;
            this.position = position;
            this.object = object;
            this.type = type;
        }
    }

    /**
     * The key the pager holds for a page. It carries the page's argument bundle and, after
     * finishUpdate, whichever fragment, new or pooled, serves that page.
     */
    public static class ItemHolder {
        Bundle savedState;
        Fragment fragment;

        public ItemHolder(int position) {
        }

        public void setSavedState(Bundle savedState) {
            this.savedState = savedState;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public Bundle getSavedState() {
            return savedState;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }
    }

}
