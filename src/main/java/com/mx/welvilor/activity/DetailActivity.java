/*
 * Shows a fixed two-page horizontal pager: page 0 is a DetailParentFragment holding the feed, and
 * page 1 is a PublisherParentFragment built from the feed item at the params' position. The feed
 * list travels through ParcelStash under "FeedItems" rather than the intent. startWithFeed puts it
 * there and the adapter takes it, while DetailParams rides in the intent under "key_params".
 * onCreate finishes at once unless params exist and there is a stashed feed, a single item or a
 * card type. Back returns to page 0 first and only leaves from there, posting the feed position
 * for from type 27. DetailViewCache is installed in onCreate and released in onDestroy.
 */
package com.mx.welvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mx.welvilor.detail.DetailParams;
import com.mx.welvilor.event.PositionEvent;
import com.mx.welvilor.fragment.DetailViewCache;
import com.mx.welvilor.fromstack.From;
import com.mx.welvilor.fromstack.FromFactory;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.navigation.DetailNavigator;
import com.mx.welvilor.preload.ParcelStash;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.view.SwipeableViewPager;
import com.mx.welvilor.view.ViewPagerScroller;
import com.next.innovation.takatak.lite.R;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements DetailNavigator {
    private SwipeableViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    private ViewPagerScroller pageSwipeHelper;
    private String publisher;
    private DetailParams params;

    public static void start(Activity from, DetailParams param, FromStack fromStack) {
        // Always adds FLAG_ACTIVITY_CLEAR_TOP and stashes no feed, so the params alone must pass
        // onCreate's check (single item or a non-empty card type).
        startWithFeed(from, null, param, Intent.FLAG_ACTIVITY_CLEAR_TOP, fromStack);
    }

    public static void startWithFeed(Activity from, ArrayList<FeedItem> feeds, DetailParams param, int intentFlags, FromStack fromStack) {
        ParcelStash.INSTANCE.put("FeedItems", feeds);
        Intent i = new Intent(from, DetailActivity.class);
        // Flags of 0 or less are skipped, so callers pass 0 for none.
        if (intentFlags > 0) {
            i.addFlags(intentFlags);
        }
        if (param != null) {
            i.putExtra("key_params", param);
        }
        FromStack.putToIntent(i, fromStack);
        from.startActivity(i);
    }

    @Override
    public From getFrom() {
        return FromFactory.detailPage();
    }

    @Override
    protected View getPaddedView() {
        return findViewById(R.id.top_bar);
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return ScreenUtils2.isHighResolutionDevice();
    }


    public void postCurrentPosition() {
        // Posts only when the visible page is the feed page and the params' from type is 27.
        // Otherwise it does nothing.
        if (pagerAdapter.getPrimaryFragment() instanceof DetailParentFragment
                && params.getFromType() == 27) {
            DetailParentFragment fragment = (DetailParentFragment) pagerAdapter.getPrimaryFragment();
            PositionEvent.Companion.post(fragment.getCurrentPosition());
        }
    }

    @Override
    public boolean selectItem(int position) {
        // Returns false without moving when the pager isn't set up, the page is already shown, or
        // the position lies outside 0..count-1. With a count of 2, only 0 and 1 can ever succeed.
        if (viewPager == null || pagerAdapter == null
                || viewPager.getCurrentItem() == position
                || position < 0 || position >= pagerAdapter.getCount()) {
            return false;
        }
        // The long scroll duration is switched on only around this programmatic move, so the
        // user's own swipes keep normal speed.
        pageSwipeHelper.setUseLongDuration(true);
        viewPager.setCurrentItem(position, true);
        pageSwipeHelper.setUseLongDuration(false);
        return true;
    }

    public void updateSwipeState(String pub) {
        // Swiping to the publisher page is blocked for the current user and for the publisher this
        // screen opened with. TextUtils.equals treats two nulls as equal, so a null pub with a
        // null publisher also blocks.
        if (PublisherActivity.Companion.isCurrentUser(pub)) {
            viewPager.setCanSwipe(false);
            return;
        }
        if (TextUtils.equals(pub, publisher)) {
            viewPager.setCanSwipe(false);
        } else {
            viewPager.setCanSwipe(true);
        }
    }

    @Override
    public void onBackPressed() {
        // On page 1, selectItem(0) scrolls back and consumes the press. On page 0 it returns
        // false, so the position is posted and the activity closes.
        if (!selectItem(0)) {
            postCurrentPosition();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null discards the saved state, so the framework restores no fragments and the adapter
        // rebuilds both pages from the intent.
        super.onCreate(null);
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        Parcelable o = args.getParcelable("key_params");
        if (o instanceof DetailParams) {
            params = (DetailParams) o;
        }
        // Requires params, plus either a stashed feed, a single-item request or a non-empty card
        // type; anything else closes the screen.
        if (params == null
                || (ParcelStash.INSTANCE.isAbsent("FeedItems") &&
                !params.isSingle() && TextUtils.isEmpty(params.getCardType()))) {
            finish();
            return;
        }
        publisher = params.getPublisher();

        setContentView(R.layout.activity_detail);
        DetailViewCache.install(this);
        viewPager = findViewById(R.id.view_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the off-screen page
        // is held at STARTED.
        pagerAdapter = new DetailPagerAdapter(this, getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, args, viewPager, params, getFromStack());

        viewPager.setAdapter(pagerAdapter);
        pageSwipeHelper = new ViewPagerScroller(this);
        pageSwipeHelper.attachTo(viewPager);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DetailViewCache.release(this);
    }


    /**
     * Takes the stashed feed list once, at construction. It gives the whole list to page 0 and one
     * item of it to page 1.
     */
    private static class DetailPagerAdapter extends FragmentStatePagerAdapter {

        private Activity activity;
        private Bundle args;
        private DetailParams params;
        private List<FeedItem> feedItems;
        private Fragment primaryFragment;
        private FromStack fromStack;
        private ViewPager viewPager;

        public DetailPagerAdapter(Activity activity, FragmentManager fm, int behavior, Bundle bundle, ViewPager viewPager, DetailParams params, FromStack fs) {
            super(fm, behavior);
            this.activity = activity;
            this.args = bundle;
            this.params = params;
            this.fromStack = fs;
            this.viewPager = viewPager;
            this.feedItems = ParcelStash.INSTANCE.take("FeedItems");
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // Remembered so postCurrentPosition can ask the page the user is on for its position.
            primaryFragment = (Fragment) object;
        }

        private FeedItem getCurrentFeedItem() {
            if (feedItems == null || feedItems.isEmpty() || args == null) {
                return null;
            }
            // Reads the params again from the "key_params" extra. An empty feed, missing params or
            // an out-of-range position yields null, which is passed on to the publisher page.
            DetailParams params = args.getParcelable("key_params");
            if (params == null) {
                return null;
            }
            int position = params.getPosition();
            if (position < 0 || position >= feedItems.size()) {
                return null;
            }
            return feedItems.get(position);
        }


        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                DetailParentFragment fragment = DetailParentFragment.newInstance(args, fromStack);
                fragment.setFeeds(feedItems);
                return fragment;
            } else {
                PublisherParentFragment fragment = PublisherParentFragment.Companion.newInstance(
                        activity.hashCode(),
                        params.getFromType(),
                        getCurrentFeedItem(),
                        fromStack
                );
                // The publisher page registers itself for the pager's page changes.
                viewPager.addOnPageChangeListener(fragment);
                return fragment;
            }
        }


        public Fragment getPrimaryFragment() {
            return primaryFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
