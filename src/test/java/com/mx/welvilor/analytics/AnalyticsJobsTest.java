package com.mx.welvilor.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.mx.welvilor.App;
import com.mx.welvilor.api.TestBackend;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;

import app.tracking.Tracker;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The analytics jobs as App's startup sets them up: the event SDK starts 3 s after App.onCreate and
 * sends to the event paths of the server named by the selected_server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /** 15.1: the activation event waits in the batch cache and is uploaded once the app leaves the foreground. */
    @Test
    public void batchIsUploadedWhenTheAppGoesToTheBackground() throws Exception {
        int before = TestBackend.eventPaths().size();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertFalse(TestBackend.eventPaths().subList(before, TestBackend.eventPaths().size())
                .contains("v1/app/client/records"));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) App.getApp().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        // The first event cache of the run opens SQLite, which can take several seconds.
        waitFor(() -> TestBackend.eventPaths().subList(before, TestBackend.eventPaths().size())
                .contains("v1/app/client/records"));
    }

    /** 15.2: a detail page view goes out on the realtime path right away. */
    @Test
    public void detailPageViewIsSentRealtime() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        int before = TestBackend.eventPaths().size();

        WelvilorAnalyticsLogger.INSTANCE.logDetailPageItemViewed(null, 1, "v1", null, 10L, 0, 20L, 0, null, 1);

        waitFor(() -> TestBackend.eventPaths().subList(before, TestBackend.eventPaths().size())
                .contains("v1/app/client/realtime/records"));
    }

    /** 15.3: an exception the program reports reaches Crashlytics through the handler initSdk sets. */
    @Test
    public void reportedExceptionReachesCrashlytics() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        IllegalStateException failure = new IllegalStateException("reported");

        Tracker.trackException(failure);

        waitFor(() -> !crashlyticsLogs(failure).isEmpty());
    }

    private static List<ShadowLog.LogItem> crashlyticsLogs(Throwable failure) {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .filter(item -> item.throwable == failure).collect(java.util.stream.Collectors.toList());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
