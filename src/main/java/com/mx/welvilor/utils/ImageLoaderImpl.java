/*
 * Adapts the ad library's image loading to the app: sized loads draw into a view through GlideApp,
 * and plain loads only preload a cover through VideoCacheManager.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.mx.welvilor.GlideApp;
import com.mx.welvilor.preload.VideoCacheManager;
import com.torvitec.monetize.mxads.util.ImageLoader;

public class ImageLoaderImpl implements ImageLoader {

    @Override
    public void loadImageSized(Context context, String url, int width, int height, ImageView imageView) {
        GlideApp.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url) {
        VideoCacheManager.getInstance(context).preloadCover(url);
    }
}
