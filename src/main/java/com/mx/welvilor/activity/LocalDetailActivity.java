/*
 * Pages vertically through local status items taken from ParcelStash under "LocalItems", starting
 * at the "position" extra. When a page is selected, the page next to it on the side the user came
 * from is paused and the new page is marked as waiting. onPageScrolled starts its playback only
 * once the scroll has nearly settled on it. A drag that ends on the last page shows a last-item
 * toast. start stashes the list and launches with CLEAR_TOP and SINGLE_TOP.
 */
package com.mx.welvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mx.welvilor.adapter.LocalFragmentPagerAdapter;
import com.mx.welvilor.fragment.LocalDetailFragment;
import com.mx.welvilor.module.LocalStatusItem;
import com.mx.welvilor.preload.ParcelStash;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ScreenUtils2;
import com.mx.welvilor.view.VerticalViewPager;
import com.next.innovation.takatak.lite.R;

import java.util.ArrayList;
import java.util.List;

public class LocalDetailActivity extends BaseActivity implements VerticalViewPager.OnPageChangeListener {
    private final static String TAG = LocalDetailActivity.class.getSimpleName();
    private VerticalViewPager viewPager;
    private LocalFragmentPagerAdapter adapter;
    /**
     * The page under the finger during the last drag, compared at idle to spot a drag made on the
     * last page.
     */
    private int lastDraggedPosition;
    private int scrollState;
    /**
     * -1 means no page is waiting to play; it is set on selection and reset once playPage has run.
     */
    private int selectedPosition = -1;
    /**
     * The previously selected page, which pauseNeighbor compares against to decide which side to
     * pause.
     */
    private int currentPosition;

    private LocalDetailFragment getPageFragment(int position) {
        if (viewPager == null) {
            return null;
        }
        // Returns null when the pager is missing or the object at that position isn't a
        // LocalDetailFragment.
        Object obj = viewPager.getPageObject(position);
        if (!(obj instanceof LocalDetailFragment)) {
            return null;
        }
        return (LocalDetailFragment) obj;
    }

    private void pauseNeighbor(int position) {
        // Example: moving from 3 to 2 pauses 3, and moving from 2 to 3 pauses 2. A jump from 5 to
        // 2 pauses 3, the page adjacent to the new one, not 5.
        int target;
        if (currentPosition > position) {
            target = position + 1;
        } else {
            target = position - 1;
        }
        LocalDetailFragment fragment = getPageFragment(target);
        if (fragment != null) {
            // Hidden through both the visibility hint and the fragment's own notifyVisibility.
            fragment.setUserVisibleHint(false);
            fragment.notifyVisibility(false);
        }
    }

    private void playPage(int position) {
        LocalDetailFragment fragment = getPageFragment(position);
        if (fragment != null) {
            fragment.forcePlayWhenSelected();
        }
    }

    @Override
    protected View getPaddedView() {
        return findViewById(R.id.top_bar);
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return ScreenUtils2.isHighResolutionDevice();
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug(TAG, "onPageSelected position=" + position);
        pauseNeighbor(position);
        // Updated only after pauseNeighbor, which needs the old value.
        currentPosition = position;
        selectedPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_local_detail);

        Intent intent = this.getIntent();
        List<LocalStatusItem> localStatusItems = ParcelStash.INSTANCE.take("LocalItems");
        if (localStatusItems == null || localStatusItems.isEmpty()) {
            finish();
            return;
        }

        int position = intent.getIntExtra("position", 0);
        // An out-of-range position falls back to the first page; for example, 7 with 5 items opens
        // item 0.
        if (position < 0 || position >= localStatusItems.size()) {
            position = 0;
        }

        int fromType = intent.getIntExtra("from_type", 12);
        findViewById(R.id.detail_back).setOnClickListener(v -> finish());
        viewPager = findViewById(R.id.view_pager);
        adapter = new LocalFragmentPagerAdapter(this.getSupportFragmentManager(), fromType);
        adapter.setLocalItems(localStatusItems);
        viewPager.setAdapter(adapter);
        // The listener is added before the jump, so any callbacks the jump produces reach this
        // activity.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(position, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    public static void start(Activity from, ArrayList<LocalStatusItem> localStatusItems, int position, int fromType) {
        ParcelStash.INSTANCE.put("LocalItems", localStatusItems);
        Intent intent = new Intent(from, LocalDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("position", position);
        intent.putExtra("from_type", fromType);
        from.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 1: dragging
        if (scrollState == VerticalViewPager.SCROLL_STATE_DRAGGING) {
            lastDraggedPosition = position;
        }
        // Start playback once the selected page has fully settled.
        if (position < selectedPosition) {
            if (positionOffset > 0.99f) {
                playPage(selectedPosition);
                selectedPosition = -1;
            }
            return;
        }
        // Moving backward, the reported position is the selected page itself and the offset falls
        // toward 0, so playback starts below 0.01.
        if (position == selectedPosition && positionOffset < 0.01f) {
            playPage(selectedPosition);
            selectedPosition = -1;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // 0: idle
        if (state == VerticalViewPager.SCROLL_STATE_IDLE) {
            int item = viewPager.getCurrentItem();
            // Toasts only when the pager rests on the last page, that page was the one being
            // dragged, and there are at least two items.
            if (item == lastDraggedPosition && item == adapter.getCount() - 1 && adapter.getCount() > 1) {
                Toast.makeText(getApplicationContext(), R.string.last_one_tips, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
