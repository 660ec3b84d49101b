/*
 * Loads an image into GestureScaleView from a PNG file, lays the view out on an activity and reads
 * crops back through saveCropped. Native graphics mode makes pixel colours real. The crop test
 * paints three colour bands so a crop's position can be read from its edge pixels, and the save
 * test repeats a save on one view. Each load or save waits on an AtomicReference, set by its
 * callback, through TestUsers.await.
 */
package com.mx.welvilor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mx.welvilor.api.TestUsers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The crop square covers the middle of the screen; the image is fitted to cover it, can't be
 * dragged off it, and the crop reads those pixels from the full-size source.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureScaleViewTest {

    @Test
    public void cropFollowsTheSquareWithinTheImage() throws Exception {
        // 800 x 400: red columns 0-199, green 200-599, blue 600-799.
        Bitmap source = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // Green is painted first and only the outer bands are overwritten, which leaves columns
        // 200-599 green.
        new Canvas(source).drawColor(Color.GREEN);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 200; x++) {
                source.setPixel(x, y, Color.RED);
                source.setPixel(x + 600, y, Color.BLUE);
            }
        }
        GestureScaleView view = loaded(source);

        // Fitted to cover the square: the crop is the centre 400 x 400, all green.
        Bitmap centre = crop(view);
        // The 400-pixel-high image is fitted so the square spans its full height. Read at full
        // source size, the crop is 400 x 400, taken from (800 - 400) / 2 = column 200 to column
        // 599, all green.
        assertEquals(400, centre.getWidth());
        assertEquals(400, centre.getHeight());
        // Green pixels at both x 0 and x 399 show that the crop starts and ends inside the green
        // band.
        assertEquals(Color.GREEN, centre.getPixel(0, 200));
        assertEquals(Color.GREEN, centre.getPixel(399, 200));

        // Dragged far right, the image's left edge stops at the square's: the crop is the left 400 columns.
        long now = SystemClock.uptimeMillis();
        // The drag is fed straight to onTouchEvent in 20-pixel steps from x 20 to x 300, 280
        // pixels to the right in all, with event times spaced like the x values.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        for (int x = 40; x <= 300; x += 20) {
            view.onTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(now, now + 320, MotionEvent.ACTION_UP, 300, 200, 0));
        Bitmap left = crop(view);
        assertEquals(400, left.getWidth());
        // A red left edge and a green right edge mean the crop covers source columns 0 to 399, so
        // the drag stopped where the image's left edge met the square's.
        assertEquals(Color.RED, left.getPixel(0, 200));
        assertEquals(Color.GREEN, left.getPixel(399, 200));
    }

    @Test
    public void everySaveOfTheSameViewWritesItsFile() throws Exception {
        Bitmap source = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.GREEN);
        GestureScaleView view = loaded(source);
        // The view is drawn once before saving, as crop does.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // A user saving the same crop 25 times gets a file every time.
        for (int i = 0; i < 25; i++) {
            AtomicReference<Boolean> saved = new AtomicReference<>();
            String path = File.createTempFile("cropped", ".jpg").getPath();
            // Only the save callback is given here, and the crop callback is null, the reverse of
            // crop.
            view.saveCropped(path, null, new GestureScaleView.SaveCallback() {
                public void onSaved(String p) { saved.set(true); }
                public void onFailed() { saved.set(false); }
            });
            // Each save waits for its own callback before the next starts, so the message names
            // the attempt that failed.
            TestUsers.await(() -> saved.get() != null);
            assertEquals("save " + (i + 1), true, saved.get());
        }
    }

    /** The source, saved as a PNG, loaded into a view laid out on the screen of an activity. */
    private static GestureScaleView loaded(Bitmap source) throws Exception {
        File file = File.createTempFile("crop", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GestureScaleView view = new GestureScaleView(activity);
        activity.setContentView(view);
        view.measure(640, 940);
        // Layout uses the display's width and height, so the crop square is placed from the screen
        // size.
        view.layout(0, 0, activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        // Null means no answer yet. Whichever load callback runs sets true or false, and await
        // polls until one is set.
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        view.loadImage(Uri.fromFile(file), new GestureScaleView.LoadCallback() {
            public void onLoadStart() { }
            public void onLoadDone() { loaded.set(true); }
            public void onFailed() { loaded.set(false); }
        });
        TestUsers.await(() -> loaded.get() != null);
        assertEquals(true, loaded.get());
        return view;
    }

    private static Bitmap crop(GestureScaleView view) throws Exception {
        // Drawing into a throwaway bitmap gives the view one draw pass before the crop is taken.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        AtomicReference<Bitmap> crop = new AtomicReference<>();
        view.saveCropped(File.createTempFile("cropped", ".jpg").getPath(), new GestureScaleView.CropCallback() {
            public void onSaveStart() { }
            public void onBitmap(Bitmap bitmap) { crop.set(bitmap); }
            public void onFailed() { }
        }, null);
        TestUsers.await(() -> crop.get() != null);
        assertNotNull(crop.get());
        return crop.get();
    }
}
