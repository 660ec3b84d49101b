package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.api.AppConfig;
import com.mx.welvilor.event.LocationEvent;
import com.mx.welvilor.module.CityLocation.CurrentCityBean;
import com.mx.welvilor.module.UserLocation;
import com.next.innovation.takatak.lite.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The city picker (opened as the nearby feed opens it) loads the city list named by the
 * server's config, shows the current city on top, finds a city by its prefix, and posts the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CityLocationJobTest {

    public static class Listener {
        final List<String> cities = new ArrayList<>();

        @Subscribe
        public void on(LocationEvent event) {
            cities.add(event.getLocation().address);
        }
    }

    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    private CityLocationActivity open() {
        AppLogin.await(() -> AppConfig.getNearbyCityList() != null);
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserLocation location = new UserLocation();
        location.resetCity("Mumbai", "19.07", "72.87", true);
        CityLocationActivity.Companion.start(host, location, new CurrentCityBean("Mumbai", "19.07", "72.87"), true, null);
        CityLocationActivity picker = Robolectric.buildActivity(CityLocationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.city_recycler_view);
        AppLogin.await(() -> list.getVisibility() == View.VISIBLE);
        return picker;
    }

    @Test
    public void searchedCityIsPickedAndPosted() {
        EventBus.getDefault().register(listener);
        CityLocationActivity picker = open();
        // The current city on top, then the backend's three cities.
        RecyclerView cities = picker.findViewById(R.id.city_recycler_view);
        assertEquals(4, cities.getAdapter().getItemCount());
        // The list is on screen, with room to spare below its last city, before the search is typed.
        cities.measure(0, 0);
        cities.layout(0, 0, 1080, 1920);

        ((EditText) picker.findViewById(R.id.search_et)).setText("pu");
        RecyclerView results = picker.findViewById(R.id.search_recycler_view);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        // Rows drop clicks within 500 ms of boot time (ThrottledClickListener): a device has been up longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        results.getChildAt(0).performClick();

        assertTrue(picker.isFinishing());
        assertEquals("[Pune]", listener.cities.toString());
    }
}
