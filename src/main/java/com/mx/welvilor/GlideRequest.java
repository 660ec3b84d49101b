/*
 * RequestBuilder subclass whose option methods are overridden only to narrow their return type to
 * GlideRequest, so chained calls keep this type. Most methods delegate to the parent and cast the
 * result. The cast holds because the parent returns either this builder or a clone of it, which
 * has the same class. listener and the load overloads call super and return this. applyNoArgOption
 * and transformAs are new names that wrap dontAnimate and the class-specific transform.
 */
package com.mx.welvilor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Package-private; instances are created by GlideRequests.as().
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @SuppressWarnings("unchecked")
  @Override
  @NonNull
  public GlideRequest<TranscodeType> skipMemoryCache(boolean memoryCacheable) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(memoryCacheable);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> placeholder(int fallbackId) {
    // Takes a drawable resource id that is shown while the load is in progress.
    return (GlideRequest<TranscodeType>) super.placeholder(fallbackId);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> applyNoArgOption() {
    // Not an override: a separately named wrapper around dontAnimate, which turns off the
    // transition when the resource is shown.
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    // An optional transform is skipped for resource types it can't handle, where a required
    // transform would fail the load.
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // Scales the target size before decoding: with override(200, 100) and a multiplier of 0.5, the
    // load is sized for 100 x 50.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> error(int errorId) {
    return (GlideRequest<TranscodeType>) super.error(errorId);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean isCacheable) {
    // When true, the load is served only from the caches and never fetches from the source.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(isCacheable);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Fixes the target size in pixels, in place of the size measured from the target view.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    // The key is included in cache keys, so changing it makes the same model load again instead of
    // coming from the cache.
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
    return (GlideRequest<TranscodeType>) super.decode(clazz);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // Delegates to the parent's transform, not to optionalTransform above; the two are
    // separate parent methods.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public <Y> GlideRequest<TranscodeType> transformAs(Class<Y> resourceClass, Transformation<Y> transformation) {
    // The parent's class-specific transform, registered for resources of resourceClass only.
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  @CheckResult
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
    return (GlideRequest<TranscodeType>) super.apply(o);
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
    // The parent's return value is ignored and this is returned. In Glide, listener replaces any
    // listener added earlier.
    super.listener(requestListener);
    return this;
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // As with listener, the result of super.load is discarded and the receiver is returned.
    super.load(model);
    return this;
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    super.load(string);
    return this;
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    super.load(uri);
    return this;
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    super.load(file);
    return this;
  }
}
