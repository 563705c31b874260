package com.branenia.branenia.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager subclass. It hands out ImageRequestBuilder instances and stores its options as
 * ImageRequestOptions.
 */
public class ImageRequestManager extends RequestManager {

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder a(@Nullable Uri uri) {
        return load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @NonNull
    public RequestManager b(@NonNull RequestOptions options) {
        return setRequestOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder g() {
        return asDrawable();
    }

    public ImageRequestManager( @NonNull Glide glide,  @NonNull Lifecycle lifecycle,  @NonNull RequestManagerTreeNode treeNode,  @NonNull Context context) {
        super( glide,  lifecycle,  treeNode,  context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequestBuilder<ResourceType> asType( @NonNull Class<ResourceType> resourceClass) {
        // Builders created here carry this manager and the requested resource class.
        return new ImageRequestBuilder<>(a,this , resourceClass, b);
    }

    @NonNull
    public ImageRequestManager setRequestOptions( @NonNull RequestOptions options) {
        return  (ImageRequestManager)super.b(options);
    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Bitmap> asBitmap() {
        // The casts here and in asDrawable and load throw ClassCastException unless the inherited
        // call returns an ImageRequestBuilder.
        return  (ImageRequestBuilder)super.f();
    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Drawable> asDrawable() {
        return  (ImageRequestBuilder)super.g();
    }

    /**
     * Whatever reaches super.a is always an ImageRequestOptions. Plain RequestOptions are copied
     * into a new instance first, and instances of the subclass pass through as they are.
     */
    @Override
    protected void a(@NonNull RequestOptions options) {
        if (options instanceof ImageRequestOptions) {
            super.a(options);
        } else {
            super.a((new ImageRequestOptions()).apply(options));
        }

    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return  (ImageRequestBuilder)super.a(uri);
    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        return  (ImageRequestBuilder)super.a(model);
    }
}
