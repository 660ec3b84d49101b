package com.mx.welvilor;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.c_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed request options. Each override only narrows the return type, so chained calls keep
 * GlideRequestOptions. Every cast requires the parent to return this object or a copy of the same
 * class.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions F() {
        super.F();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions G() {
        return (GlideRequestOptions) super.G();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions H() {
        return (GlideRequestOptions) super.H();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions I() {
        return (GlideRequestOptions) super.I();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions b(boolean memoryCacheable) {
        // b(boolean), b(int) and b(Transformation) differ only by parameter type. Changing a
        // parameter type binds a different parent overload.
        return (GlideRequestOptions) super.b(memoryCacheable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions b(int fallbackId) {
        return (GlideRequestOptions) super.b(fallbackId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions b(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions a(int errorId) {
        return (GlideRequestOptions) super.a(errorId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions a(boolean isCacheable) {
        return (GlideRequestOptions) super.a(isCacheable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions a(@NonNull c_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        return (GlideRequestOptions) super.apply(o);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }
}
