package com.mx.welvilor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.mx.welvilor.GlideApp;
import com.mx.welvilor.preload.VideoCacheManager;
import com.torvitec.monetize.mxads.util.i;

public class ImageLoaderImpl implements i {

    @Override
    public void a(Context context, String url, int width, int height, ImageView imageView) {
        // The request is bound to the given context through GlideApp.
        GlideApp.getRequests(context).load(url).into(imageView);
    }

    @Override
    public void a(Context context, String url) {
        // Only warms the cover cache; nothing is displayed.
        VideoCacheManager.getInstance(context).preloadCover(url);
    }
}
