/*
 * Turns an ad image URL into a Bitmap of a requested size through one shared instance. loadImage
 * decodes from the disk cache; on a miss it downloads the URL, stores the response bytes in the
 * cache and decodes from the cache again. load runs loadImage on AsyncTask's thread pool and posts
 * a non-null bitmap to an ImageViewTarget through a main-looper Handler.
 */
package com.torvitec.monetize.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ad images: read from the disk cache, else downloaded into it first. loadImage blocks and is
 * called off the main thread; load delivers to a target on the main thread.
 */
public class AdImageCache {
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still share
     * one cache.
     */
    private static AdImageCache instance;
    private final ImageCache diskCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdImageCache(Context context) {
        diskCache = ImageCache.create(context, "ad_images");
    }

    public static synchronized AdImageCache getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any Activity passed in, so the singleton cannot
            // keep an Activity alive.
            instance = new AdImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the image can't be downloaded or decoded.
     */
    public Bitmap loadImage(String url, Rect size) {
        Bitmap bitmap = diskCache.loadBitmap(url, size.width(), size.height());
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, including other 2xx codes, returns null and stores
            // nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            if (!diskCache.writeStream(url, in)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Decoding goes through the cache even right after a download, so fresh and cached images
        // are sized by the same code.
        return diskCache.loadBitmap(url, size.width(), size.height());
    }

    public void load(final String url, final int width, final int height, final ImageViewTarget target) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A Rect from (0,0) makes width() and height() return the inputs, so 320 and 180
                // request a 320×180 bitmap.
                final Bitmap bitmap = loadImage(url, new Rect(0, 0, width, height));
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onLoaded(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Sets the loaded image of url on its view.
     */
    public static class ImageViewTarget {
        private final ImageView view;
        private final String url;

        public ImageViewTarget(ImageView view, String url) {
            this.view = view;
            this.url = url;
            view.setTag(url);
        }

        void onLoaded(Bitmap bitmap) {
            // The tag is compared by reference. A later target for the same view replaces the tag
            // with its own url String, so an older, slower load finds a different object and is
            // dropped.
            if (view.getTag() != url) {
                return;
            }
            view.setImageBitmap(bitmap);
        }
    }
}
