/*
 * Keeps RequestOptions chains typed as ImageRequestOptions, so every call in a chain can reach the
 * narrowed overloads without a cast at the call site. ImageRequestManager stores its options in
 * this type and uses apply here to copy plain options into a fresh instance. Being final, the
 * class cannot be narrowed again by a further subclass.
 */
package com.branenia.branenia.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each final method overrides the RequestOptions method of the same name with this type as its
 * result, and calls the matching super method. Each cast throws
 * ClassCastException if the super call returns a RequestOptions that is not an
 * ImageRequestOptions.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @CheckResult
    public ImageRequestOptions clone() {
        // Returns copy(), which casts the super result to this type.
        return copy();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float multiplier) {
        // The range annotation covers 0.0 to 1.0.
        return  (ImageRequestOptions)super.sizeMultiplier(multiplier);
    }

    /**
     * true bypasses only the memory cache; disk caching stays under diskCacheStrategy.
     */
    @CheckResult
    @NonNull
    public final  ImageRequestOptions skipMemoryCache(boolean skip) {
        return  (ImageRequestOptions)super.skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Replaces any strategy set earlier in the chain.
        return  (ImageRequestOptions)super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions priority(@NonNull Priority priority) {
        return  (ImageRequestOptions)super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions placeholder(@Nullable Drawable drawable) {
        return  (ImageRequestOptions)super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions placeholder(@DrawableRes int resourceId) {
        // Resource-id form of placeholder; ImageLoader uses this form for non-circular loads and
        // the Drawable form for circular ones.
        return  (ImageRequestOptions)super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions useAnimationPool(boolean enabled) {
        return  (ImageRequestOptions)super.useAnimationPool(enabled);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions override(int width, int height) {
        // Fixes the requested size in pixels instead of taking it from the target.
        return  (ImageRequestOptions)super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions signature(@NonNull Key key) {
        return  (ImageRequestOptions)super.signature(key);
    }

    @CheckResult
    public final  ImageRequestOptions copy() {
        return  (ImageRequestOptions)super.clone();
    }

    @CheckResult
    @NonNull
    public final <T> ImageRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        // The shared type parameter T makes the value match the option's type at compile time.
        return  (ImageRequestOptions)super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions decode(@NonNull Class<?> resourceClass) {
        return  (ImageRequestOptions)super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions format(@NonNull DecodeFormat format) {
        return  (ImageRequestOptions)super.format(format);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return  (ImageRequestOptions)super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions dontAnimate() {
        return  (ImageRequestOptions)super.dontAnimate();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions dontTransform() {
        return  (ImageRequestOptions)super.dontTransform();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions onlyRetrieveFromCache() {
        // Takes no argument and always passes true, so through this method the flag can only be
        // turned on, and a load must then be served from cache.
        return  (ImageRequestOptions)super.onlyRetrieveFromCache(true);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions lock() {
        return  (ImageRequestOptions)super.lock();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions autoClone() {
        return  (ImageRequestOptions)super.autoClone();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Methods not overridden here, such as fitCenter and circleCrop used by ImageLoader, keep
        // RequestOptions as their declared result, which ends typed chaining.
        return  (ImageRequestOptions)super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions apply(@NonNull RequestOptions options) {
        // ImageRequestManager.setRequestOptions calls this on a new instance; the settings of
        // options are merged onto this one, and the result keeps this type.
        return  (ImageRequestOptions)super.apply(options);
    }

    @NonNull
    public final  ImageRequestOptions centerCrop() {
        return  (ImageRequestOptions)super.centerCrop();
    }

    @NonNull
    public final  ImageRequestOptions centerInside() {
        // centerInside and centerCrop, unlike the other overrides, carry no @CheckResult, so an
        // ignored result draws no lint warning.
        return  (ImageRequestOptions)super.centerInside();
    }

}
