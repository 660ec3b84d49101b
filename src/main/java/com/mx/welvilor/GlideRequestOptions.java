/*
 * RequestOptions subclass that narrows each option method's return type to GlideRequestOptions, so
 * chained calls keep this type. lock() returns this after locking; every other method casts the
 * parent's result. GlideRequests.setRequestOptions wraps any plain RequestOptions in one of these,
 * so the default options stored on a request manager are of this type.
 */
package com.mx.welvilor;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions lock() {
        // After locking, further changes throw unless auto-cloning is enabled, in which case they
        // apply to a copy.
        super.lock();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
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
    public GlideRequestOptions skipMemoryCache(boolean memoryCacheable) {
        return (GlideRequestOptions) super.skipMemoryCache(memoryCacheable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(int fallbackId) {
        return (GlideRequestOptions) super.placeholder(fallbackId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        // Applied only to resource types the transformation can handle; other types load without
        // it instead of failing.
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // The decode size is the target size times this factor, e.g. a 400 x 300 target with 0.25
        // gives 100 x 75.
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
    public GlideRequestOptions error(int errorId) {
        return (GlideRequestOptions) super.error(errorId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache(boolean isCacheable) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(isCacheable);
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
    public GlideRequestOptions signature(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Stores the value for this option key, replacing any value set earlier for the same key.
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
        // Copies the settings of the given options into this one, the step GlideRequests uses to
        // convert plain RequestOptions.
        return (GlideRequestOptions) super.apply(o);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions autoClone() {
        // Locks these options and turns on auto-cloning, so each later change returns a modified
        // copy and leaves this instance unchanged.
        return (GlideRequestOptions) super.autoClone();
    }
}
