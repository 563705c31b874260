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
 * Each short-named override hands off to a readable final method, and that method calls the
 * matching super method. Either name therefore reaches the same super call. Each cast throws
 * ClassCastException if the super call returns a RequestOptions that is not an
 * ImageRequestOptions.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @CheckResult
    public RequestOptions a() {
        // Goes through copy(), which casts the super result to this type.
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@FloatRange(from = 0.0F, to = 1.0F) float multiplier) {
        // Callers must keep the multiplier within 0.0 to 1.0, as the annotation states.
        return sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@Nullable Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@DrawableRes int resourceId) {
        // Resource-id overload, kept apart from the Drawable overload.
        return placeholderRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(boolean enabled) {
        return useAnimation(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(int width, int height) {
        // Width and height pass through unchanged to the super call.
        return override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Key key) {
        return signature(key);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() instead of Object.clone. CloneNotSupportedException is declared but never
        // thrown here.
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Option option, @NonNull Object value) {
        // Raw-typed override. The generic setOption requires value to match the option's type T.
        return setOption(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull DecodeFormat format) {
        return format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions d() {
        return dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions e() {
        return dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions f() {
        return onlyRetrieveFromCache();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions g() {
        return lock();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions h() {
        return autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Transformation transformation) {
        // Raw override that takes any Transformation. The named transform method accepts only
        // Transformation<Bitmap>.
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull RequestOptions options) {
        // Merges the given options through apply, which casts the result back to
        // ImageRequestOptions.
        return apply(options);
    }

    @Override
    @NonNull
    public RequestOptions i() {
        return centerCrop();
    }

    @Override
    @NonNull
    public RequestOptions j() {
        return centerInside();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float multiplier) {
        // The range annotation covers 0.0 to 1.0, in double form here and in float form on the
        // override.
        return  (ImageRequestOptions)super.a(multiplier);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions skipMemoryCache(boolean skip) {
        return  (ImageRequestOptions)super.a(skip);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return  (ImageRequestOptions)super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions priority(@NonNull Priority priority) {
        return  (ImageRequestOptions)super.a(priority);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions placeholder(@Nullable Drawable drawable) {
        return  (ImageRequestOptions)super.a(drawable);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions placeholderRes(@DrawableRes int resourceId) {
        return  (ImageRequestOptions)super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions useAnimation(boolean enabled) {
        return  (ImageRequestOptions)super.b(enabled);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions override(int width, int height) {
        return  (ImageRequestOptions)super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions signature(@NonNull Key key) {
        return  (ImageRequestOptions)super.b(key);
    }

    @CheckResult
    public final  ImageRequestOptions copy() {
        return  (ImageRequestOptions)super.a();
    }

    @CheckResult
    @NonNull
    public final <T> ImageRequestOptions setOption(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter ties value to the option, so Option<Integer> needs an Integer value.
        return  (ImageRequestOptions)super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return  (ImageRequestOptions)super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions format(@NonNull DecodeFormat format) {
        return  (ImageRequestOptions)super.a(format);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return  (ImageRequestOptions)super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions dontAnimate() {
        return  (ImageRequestOptions)super.d();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions dontTransform() {
        return  (ImageRequestOptions)super.e();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions onlyRetrieveFromCache() {
        return  (ImageRequestOptions)super.f();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions lock() {
        return  (ImageRequestOptions)super.g();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions autoClone() {
        return  (ImageRequestOptions)super.h();
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted through this name.
        return  (ImageRequestOptions)super.a(transformation);
    }

    @CheckResult
    @NonNull
    public final  ImageRequestOptions apply(@NonNull RequestOptions options) {
        return  (ImageRequestOptions)super.a(options);
    }

    @NonNull
    public final  ImageRequestOptions centerCrop() {
        // Unlike the other named methods, centerCrop and centerInside carry no @CheckResult.
        return  (ImageRequestOptions)super.i();
    }

    @NonNull
    public final  ImageRequestOptions centerInside() {
        return  (ImageRequestOptions)super.j();
    }

}
