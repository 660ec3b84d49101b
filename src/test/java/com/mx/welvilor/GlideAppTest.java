/*
 * Loads a PNG file through GlideApp's typed request manager into a Bitmap future and checks its
 * size, idling the main looper while it waits. Glide is torn down after each test so the next one
 * starts with a fresh instance.
 */
package com.mx.welvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void imageFileLoadsThroughTheAppsTypedRequests() throws Exception {
        // The hand-written generated module makes GlideRequests the request manager.
        GlideRequests requests = GlideApp.with(context);
        // A relative path, resolved from the working directory the tests run in.
        File png = new File("src/main/res/drawable/banner_indicator_select.png");

        FutureTarget<Bitmap> target = requests.asBitmap().load(png).submit();
        // Waits at most ten seconds, checking every 10 ms.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!target.isDone() && System.currentTimeMillis() < deadline) {
            // Glide hands results over on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Fails here if the load has not finished by the deadline.
        assertTrue(target.isDone());
        Bitmap bitmap = target.get();
        // The decoded bitmap keeps the file's 24 by 24 pixel size.
        assertEquals(24, bitmap.getWidth());
        assertEquals(24, bitmap.getHeight());
    }
}
