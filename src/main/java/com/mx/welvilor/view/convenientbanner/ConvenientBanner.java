/*
 * Wraps a ViewPager and a bottom row of indicator dots in a FrameLayout. setPages installs the
 * data, holder creator and a new adapter, then jumps to firstPage. While looping, the adapter
 * reports 300 times the item count and toIndex maps each pager position back to a data index for
 * listeners, dots and holders. startTurning posts turnTask, which advances one page and posts
 * itself again until stopTurning clears the flag and removes it.
 */
package com.mx.welvilor.view.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mx.welvilor.view.convenientbanner.holder.CBViewHolderCreator;
import com.mx.welvilor.view.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages with a row of indicator dots. When it loops, paging runs on past the last
 * page back to the first (and the other way); when turning, it moves to the next page every
 * autoTurningTime ms. Page listeners get the data index, not the pager's position.
 */
public class ConvenientBanner<T> extends FrameLayout {
    /**
     * Pages the pager offers when looping, so that swiping in either direction rarely runs out.
     */
    private static final int LOOP_PAGES = 300;

    private final ViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private final List<ImageView> indicators = new ArrayList<>();
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator<? extends Holder<T>> holderCreator;
    /**
     * Taken from setPages and handed unchanged to every holder's UpdateUI; paging never reads it.
     */
    private int position;
    /**
     * Kept so setPages can rebuild the dots for a new list.
     */
    private int[] pageIndicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long autoTurningTime;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // When turning is off or there are fewer than two items it does not post itself again,
            // so the loop ends until startTurning.
            if (turning && getCount() > 1) {
                // From the last pager position it goes back to 0. E.g. 3 items without looping
                // turn 0, 1, 2, 0; with looping pagerCount is 900, so the wrap is far from the
                // start at 450.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 < pagerCount() ? viewPager.getCurrentItem() + 1 : 0);
                postDelayed(this, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicatorContainer, lp);
        // Forwards the pager's events with positions turned into data indexes and moves the
        // current dot to the selected page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(toIndex(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int index = toIndex(position);
                updateIndicators(index);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(index);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas, int position) {
        this.holderCreator = holderCreator;
        this.datas = datas == null ? new ArrayList<>() : datas;
        this.position = position;
        viewPager.setAdapter(new BannerAdapter());
        // The dot count follows the data size, so dots set up earlier are rebuilt for the new
        // list; without setPageIndicator there are none.
        if (pageIndicatorIds != null) {
            setPageIndicator(pageIndicatorIds);
        }
        // Without animation: the middle of the looping range, or 0 when not looping.
        viewPager.setCurrentItem(firstPage(), false);
        return this;
    }

    /**
     * Drawables of the dots: index 0 for the other pages, 1 for the current one.
     */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
        this.pageIndicatorIds = pageIndicatorIds;
        indicatorContainer.removeAllViews();
        indicators.clear();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        // One dot per data item, even when there is only one.
        for (int i = 0; i < getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            indicatorContainer.addView(dot, lp);
            indicators.add(dot);
        }
        updateIndicators(toIndex(viewPager.getCurrentItem()));
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        indicatorContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) {
            return;
        }
        // The data index is kept so the same item stays shown while the page count changes. E.g. 4
        // items at pager 602 (index 2): turning looping off puts it at 0 + 2 = 2, turning it on
        // again at 600 + 2 = 602.
        int index = toIndex(viewPager.getCurrentItem());
        this.canLoop = canLoop;
        if (viewPager.getAdapter() != null) {
            // The adapter's count comes from pagerCount, which depends on canLoop, so the pager
            // must learn of the change before setCurrentItem.
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(firstPage() + index, false);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public boolean isTurning() {
        return turning;
    }

    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        // Stopping first removes a pending turnTask, so a restart never leaves two posted.
        if (turning) {
            stopTurning();
        }
        this.autoTurningTime = autoTurningTime;
        turning = true;
        // The first turn comes only after one full interval.
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    private int getCount() {
        return datas.size();
    }

    private boolean looping() {
        // A single item never loops, so the pager has just one page.
        return canLoop && getCount() > 1;
    }

    private int pagerCount() {
        return looping() ? getCount() * LOOP_PAGES : getCount();
    }

    /**
     * The middle of the looping range, where data index 0 sits, so both directions have room.
     */
    private int firstPage() {
        // E.g. 3 items: 3 * 150 = 450, and 450 % 3 = 0. Being a multiple of the count keeps data
        // index 0 here.
        return looping() ? getCount() * (LOOP_PAGES / 2) : 0;
    }

    private int toIndex(int pagerPosition) {
        // An empty list maps to 0 rather than dividing by zero.
        return getCount() == 0 ? 0 : pagerPosition % getCount();
    }

    private void updateIndicators(int index) {
        // Both drawables are needed; otherwise the dots keep whatever image they had.
        if (pageIndicatorIds == null || pageIndicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(i == index ? pageIndicatorIds[1] : pageIndicatorIds[0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagerCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int pagerPosition) {
            // Every page gets a new holder and view; nothing is reused between positions.
            Holder<T> holder = holderCreator.create();
            View view = holder.createView(container.getContext());
            int index = toIndex(pagerPosition);
            holder.UpdateUI(container.getContext(), position, index, datas.get(index));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int pagerPosition, @NonNull Object object) {
            // The page's object is the view instantiateItem returned, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Each page counts as changed, so notifyDataSetChanged, as called by setCanLoop, makes
            // the pager destroy and rebuild all pages for the new positions.
            return POSITION_NONE;
        }
    }
}
