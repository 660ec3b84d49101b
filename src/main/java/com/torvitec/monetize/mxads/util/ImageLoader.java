/*
 * Host-supplied image loading: loadImage gets only a URL when a banner cover is preloaded, and
 * loadImageSized targets an ImageView at a given size.
 */
package com.torvitec.monetize.mxads.util;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    public void loadImage(Context context, String url);

    public void loadImageSized(Context context, String url, int width, int height, ImageView target);
}
