/*
 * Glide app module that sets a 20 MB internal disk cache named image_cache and registers a loader
 * that turns AudioCover models into InputStreams.
 */
package com.mx.welvilor;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.mx.welvilor.audiocover.AudioCover;
import com.mx.welvilor.audiocover.AudioCoverLoader;

import java.io.InputStream;

public class CommonGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        int size = 20 * 1024 * 1024;
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, "image_cache", size));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // append adds the factory at the end of the registry, after loaders already registered for
        // matching types.
        registry.append(AudioCover.class, InputStream.class, new AudioCoverLoader.AudioCoverLoaderFactory());
    }
}
