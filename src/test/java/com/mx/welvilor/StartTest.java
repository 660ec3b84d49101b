package com.mx.welvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RobolectricTestRunner;

import com.mx.welvilor.activity.HomeActivity;
import com.mx.welvilor.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The program's start (README, "Starting the program"): App, then the launcher SplashActivity,
 * which opens HomeActivity; prints the screens and fragments that come up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensHomeWithItsTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("start: " + App.class.getSimpleName() + " -> " + splash.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        StringBuilder shown = new StringBuilder();
        print(home.getSupportFragmentManager(), "  ", shown);
        System.out.println("home shows:\n" + shown);
        assertTrue(shown.toString(), shown.indexOf("MainFragment") >= 0 && shown.indexOf("HomeFragment") >= 0);
    }

    private static void print(FragmentManager manager, String indent, StringBuilder out) {
        for (Fragment fragment : manager.getFragments()) {
            out.append(indent).append(fragment.getClass().getSimpleName()).append(fragment.isVisible() ? "" : " (hidden)").append('\n');
            if (fragment.isAdded()) print(fragment.getChildFragmentManager(), indent + "  ", out);
        }
    }
}
