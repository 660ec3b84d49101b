/*
 * Runs an MxRecyclerView inside a Robolectric activity with a two-item MultiTypeAdapter. It
 * reports idle scroll states as if a scroll ended at the bottom, then checks that the load-more
 * listener fires once and that a LoadMoreState footer is added to the adapter's item list. It then
 * removes that footer, appends a page item and shows the end footer, checking each footer's state
 * by its position. The assertions read the same List object handed to setItems, so they rely on
 * the list and adapter changing that list in place.
 */
package com.mx.welvilor.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.list.loadmore.LoadMoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

@RunWith(RobolectricTestRunner.class)
public class MxRecyclerViewTest {

    @Test
    public void reachingTheEndAsksForOnePageAtATimeWithALoadingFooter() throws Exception {
        // Set by BaseApp.onCreate in the app; the refresh layout's sizes are read through it.
        Field appContext = BaseApp.class.getDeclaredField("appContext");
        // The field is static, so set takes null as its receiver; setAccessible is needed because
        // the field is not public.
        appContext.setAccessible(true);
        appContext.set(null, RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        MxRecyclerView list = new MxRecyclerView(activity);
        // MATCH_PARENT lets the list fill the content view, so the two short rows fit and the list
        // cannot scroll further.
        parent.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(parent);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(String.class, new TextBinder());
        List<Object> items = new ArrayList<>(Arrays.asList("one", "two"));
        adapter.setItems(items);
        list.setAdapter(adapter);
        // A one-element array lets the anonymous listener change the count, since a captured local
        // must be effectively final.
        int[] loads = new int[1];
        list.setOnActionListener(new MxRecyclerView.OnActionListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });

        // Everything fits, so the list cannot scroll further: the end is reached.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // A second idle report with the first load still open must not ask again: the count below
        // stays 1, not 2.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Running the main looper delivers any posted work, such as the footer insertion or the
        // listener call, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loads[0]);
        assertEquals(3, items.size());
        assertTrue(items.get(2) instanceof LoadMoreState);
        // State 1 is the value the footer holds while a load is running.
        assertEquals(1, ((LoadMoreState) items.get(2)).getState());

        // The page arrives: the footer goes, and a last page shows the end footer (state 3).
        list.hideLoadMoreFooter();
        // Because the footer was removed first, "three" lands at index 2 rather than after the
        // footer.
        items.add("three");
        list.showLoadMoreFooter(false);
        assertEquals("three", items.get(2));
        assertEquals(3, ((LoadMoreState) items.get(3)).getState());
    }

    /**
     * Binds each String row to a bare TextView, which is just enough for the adapter to create and
     * bind rows.
     */
    private static class TextBinder extends ItemViewBinder<String, RecyclerView.ViewHolder> {
        @NonNull
        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull String item) {
            ((TextView) holder.itemView).setText(item);
        }
    }
}
