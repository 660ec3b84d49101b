/*
 * Pages FeedItems in a vertical pager, building a detail, ad or skip-ad fragment for each page and
 * passing it the id of the nearest earlier non-"r_ad" item. Ads (FeedItemExtra) are spliced in at
 * their requested index, shifted past extras already in the list. An ad whose index lies past the
 * end waits in pendingAds until setItems or addItems grows the list. The constructor registers
 * with EventBus and onRelease unregisters, so onRelease must be called to stop
 * PlayPositionNotifier events from driving video preloads. maxPosition tracks the farthest
 * selected page so that addFeedItem can place new items just ahead of the user.
 */
package com.mx.welvilor.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.ad.AdFragment;
import com.mx.welvilor.ad.AdTag;
import com.mx.welvilor.ad.SkipAdFragment;
import com.mx.welvilor.feed.model.FeedItemExtra;
import com.mx.welvilor.fragment.DetailAdFragment;
import com.mx.welvilor.fragment.DetailFragment;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.preload.PlayPositionNotifier;
import com.mx.welvilor.preload.VideoCacheManager;
import com.mx.welvilor.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedPagerAdapter extends ListFragmentPagerAdapter<FeedItem> {
    /**
     * Stride used by createItemFragment when discounting "r_ad" pages; getPageSize falls back to 6
     * if this is not positive.
     */
    private int pageSize = 6;
    /**
     * Highest page index selected since the last setItems; reset to 0 there.
     */
    private int maxPosition = 0;
    /**
     * Ads that could not be placed yet because their index was past the end of the list; retried
     * after each setItems and addItems.
     */
    private ArrayList<FeedItemExtra> pendingAds = new ArrayList<>();
    /**
     * The first non-empty queryId seen in createItemFragment, copied onto later items that have
     * none.
     */
    private String queryId;
    private int fromType;
    private String beginId;
    private FromStack fromStack;

    public FeedPagerAdapter(FragmentManager fm, VerticalViewPager viewPager, int fromType, String beginId, FromStack fromStack) {
        super(fm, viewPager);
        this.fromType = fromType;
        this.beginId = beginId;
        this.fromStack = fromStack;
        EventBus.getDefault().register(this);
    }

    /**
     * Walks back from position - 1 and skips null and "r_ad" entries; returns "" if none is found
     * or if position - 1 is already past the list end. Example: with [A, r_ad, B] and position 2,
     * index 1 is skipped and A's id is returned.
     */
    private String findPreviousId(int position) {
        List<FeedItem> items = getItems();
        for (int i = position - 1; i >= 0 && i < items.size(); i--) {
            FeedItem candidate = items.get(i);
            if (candidate != null && !"r_ad".equals(candidate.type)) {
                return candidate.id;
            }
        }
        return "";
    }

    /**
     * Runs on the main thread and preloads the videos around the notified play position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PlayPositionNotifier playPositionNotifier) {
        VideoCacheManager.getInstance(BaseApp.getAppContext()).preloadNearby(playPositionNotifier.position, getItems());
    }

    @Override
    protected Fragment createFragment(int position, final FeedItem item) {
        return createItemFragment(position, item);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (position > maxPosition) {
            maxPosition = position;
        }
    }

    @Override
    protected Bundle getItemArguments(int position) {
        FeedItem item = getItemAt(position);
        Bundle arguments = new Bundle();
        arguments.putParcelable("data", item);
        arguments.putInt("position", position);
        arguments.putInt("from_type", fromType);
        arguments.putString("begin_id", beginId);
        arguments.putString("previous_id", findPreviousId(position));
        return arguments;
    }


    @Override
    public void onRelease() {
        super.onRelease();
        EventBus.getDefault().unregister(this);
    }

    public int getPageSize() {
        return pageSize <= 0 ? 6 : pageSize;
    }

    @Override
    protected boolean isReusable(int position) {
        List<FeedItem> items = getItems();
        if (position >= 0 && position < items.size()) {
            FeedItem item = items.get(position);
            return !(item instanceof FeedItemExtra);
        }
        return super.isReusable(position);
    }

    /**
     * An "r_ad" placeholder at the target index is replaced rather than pushed down. An
     * out-of-range position appends, replacing a trailing "r_ad". On an empty list nothing is
     * added, but the refresh still runs.
     */
    public void insertItem(int position, FeedItem item) {
        if (item != null) {
            List<FeedItem> items = getItems();
            if (position >= 0 && position < items.size()) {
                FeedItem destItem = items.get(position);
                if (destItem != null && "r_ad".equals(destItem.type)) {
                    items.remove(position);
                }
                items.add(position, item);
            } else if (!items.isEmpty()) {
                int lastIndex = items.size() - 1;
                FeedItem lastItem = items.get(lastIndex);
                if (lastItem != null && "r_ad".equals(lastItem.type)) {
                    items.remove(lastIndex);
                }
                items.add(item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Each extra found before the target bumps the target by one, and that also widens the loop.
     * Example: target 3 with [X, Ad, Y, Z] gives 4. A negative target gives 0.
     */
    private int findInsertIndex(List<FeedItem> items, FeedItemExtra ad) {
        int position = ad.getPosition();
        // Skip past extra items already placed before the target index
        for (int i = 0; i < position; i++) {
            if (i < items.size() && items.get(i) instanceof FeedItemExtra) {
                position++;
            }
        }
        return position < 0 ? 0 : position;
    }

    private void applyPendingAds() {
        if (!pendingAds.isEmpty()) {
            insertPendingAds(pendingAds);
        }
    }

    /**
     * realPosition drops one for each "r_ad" found at multiples of pageSize below position.
     * Example: with pageSize 6 and position 14, indexes 6 and 12 are checked, and if both are
     * "r_ad" the result is 12.
     */
    protected Fragment createItemFragment(int position, final FeedItem item) {
        if ("r_ad".equals(item.type)) {
            return DetailAdFragment.newInstance(fromType);
        }
        int pageSize = getPageSize();
        int realPosition = position;
        for (int i = pageSize; i < position; i += pageSize) {
            FeedItem fragmentItem = getItemAt(i);
            if (fragmentItem != null && "r_ad".equals(fragmentItem.type)) {
                realPosition--;
            }
        }
        // Shares one queryId across items: it is adopted from the first item that has one and
        // copied onto items that lack it.
        if (TextUtils.isEmpty(queryId) && !TextUtils.isEmpty(item.queryId)) {
            queryId = item.queryId;
        } else if (TextUtils.isEmpty(item.queryId) && !TextUtils.isEmpty(queryId)) {
            item.queryId = queryId;
        }
        if (item instanceof FeedItemExtra) {
            if (((FeedItemExtra) item).isFlagged()) {
                // Flagged extras get the skip variant. Each fragment kind falls back to the item's
                // own id when beginId is empty.
                return SkipAdFragment.newInstance(item, realPosition, fromType, TextUtils.isEmpty(beginId) ? item.id : beginId, findPreviousId(position), fromStack);
            }
            return AdFragment.newInstance(item, realPosition, fromType, TextUtils.isEmpty(beginId) ? item.id : beginId, findPreviousId(position), fromStack);
        } else {
            return DetailFragment.newInstance(item, realPosition, fromType, TextUtils.isEmpty(beginId) ? item.id : beginId, findPreviousId(position), fromStack);
        }
    }

    /**
     * An item already present (by equals) is ignored. Otherwise it goes two past the farthest page
     * viewed, e.g. index 5 when maxPosition is 3 in a 10-item list; a shorter list gets it
     * appended.
     */
    public void addFeedItem(FeedItem item) {
        if (item != null) {
            List<FeedItem> items = getItems();
            if (items.contains(item)) {
                return;
            }
            if (maxPosition >= 0 && maxPosition + 2 < items.size()) {
                items.add(maxPosition + 2, item);
            } else {
                items.add(item);
            }
            // Items after the insertion index shifted, so every index is renumbered before the
            // refresh.
            updateItemPositions(items, true);
            notifyDataSetChanged();
        }
    }

    /**
     * An index equal to size appends. A larger index queues the ad once in pendingAds. An empty or
     * null list returns false without queueing.
     */
    public boolean tryInsertAd(List<FeedItem> items, FeedItemExtra ad) {
        if (items == null || items.size() == 0 || ad == null) {
            return false;
        }
        int position = findInsertIndex(items, ad);
        if (position <= items.size()) {
            ad.setPosition(position);
            items.add(position, ad);
            return true;
        } else if (!pendingAds.contains(ad)) {
            pendingAds.add(ad);
        }
        return false;
    }

    /**
     * If the user has already scrolled past the ad's adjusted slot, it is placed right after the
     * current page so it stays ahead. Example: currentPosition 8 and slot 5 put it at 9 when 9 <=
     * size. Otherwise tryInsertAd recomputes the index from the ad's original position.
     */
    public void insertAd(FeedItemExtra ad) {
        List<FeedItem> items = getItems();
        int position = ad.getPosition();
        for (int i = 0; i < position; i++) {
            if (i < items.size() && items.get(i) instanceof FeedItemExtra) {
                position++;
            }
        }
        if (currentPosition > position) {
            ad.setPosition(currentPosition + 1);
            if (ad.getPosition() <= items.size()) {
                items.add(ad.getPosition(), ad);
                updateItemPositions(items, true);
                notifyDataSetChanged();
                return;
            }
        }
        if (tryInsertAd(items, ad)) {
            updateItemPositions(items, true);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<FeedItem> items) {
        super.setItems(items);
        maxPosition = 0;
        // A new list invalidates the cache manager's tracked position before pending ads are
        // retried against it.
        VideoCacheManager.getInstance(BaseApp.getAppContext()).resetPosition();
        applyPendingAds();
    }

    @Override
    protected boolean shouldKeepFragment(Fragment fragment) {
        // Fragments implementing AdTag are not kept.
        return !(fragment instanceof AdTag);
    }

    @Override
    public void addItems(List<FeedItem> items) {
        super.addItems(items);
        applyPendingAds();
    }

    /**
     * Ads are placed in order, so each later ad sees the earlier ones as extras when its index is
     * shifted. Ads still past the end stay pending.
     */
    private void insertPendingAds(ArrayList<FeedItemExtra> ads) {
        List<FeedItem> items = getItems();
        if (items == null) {
            return;
        }
        List<FeedItemExtra> insertedAds = new ArrayList<>();
        for (FeedItemExtra ad : ads) {
            if (ad != null) {
                int position = findInsertIndex(items, ad);
                if (position <= items.size()) {
                    ad.setPosition(position);
                    items.add(position, ad);
                    insertedAds.add(ad);
                }
            }
        }
        if (!insertedAds.isEmpty()) {
            // Placed ads are removed after the loop, because removing them while iterating ads
            // would throw ConcurrentModificationException.
            ads.removeAll(insertedAds);
            updateItemPositions(items, true);
            notifyDataSetChanged();
        }
    }
}
