/*
 * Makes a RequestManager whose builders are ImageRequestBuilder and whose stored options are
 * ImageRequestOptions. as() creates each builder. asBitmap, asDrawable and load narrow their super
 * results by cast, which holds when the super methods get their builders through as().
 * setRequestOptions converts plain options on the way in.
 */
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

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager( @NonNull Glide glide,  @NonNull Lifecycle lifecycle,  @NonNull RequestManagerTreeNode treeNode,  @NonNull Context context) {
        super( glide,  lifecycle,  treeNode,  context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequestBuilder<ResourceType> as( @NonNull Class<ResourceType> resourceClass) {
        // Each call makes a new builder bound to this manager, using the glide and context fields
        // the constructor passed to RequestManager.
        return new ImageRequestBuilder<>(glide,this , resourceClass, context);
    }

    @NonNull
    public ImageRequestManager applyDefaultRequestOptions( @NonNull RequestOptions options) {
        // The cast holds when the super call returns this manager.
        return  (ImageRequestManager)super.applyDefaultRequestOptions(options);
    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Bitmap> asBitmap() {
        return  (ImageRequestBuilder)super.asBitmap();
    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Drawable> asDrawable() {
        return  (ImageRequestBuilder)super.asDrawable();
    }

    /**
     * Whatever reaches super.setRequestOptions is always an ImageRequestOptions. Plain
     * RequestOptions are copied into a new instance first, and instances of the subclass pass
     * through as they are.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // For example, plain options set to fitCenter are applied onto a new
            // ImageRequestOptions, which then carries fitCenter.
            super.setRequestOptions((new ImageRequestOptions()).apply(options));
        }

    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return  (ImageRequestBuilder)super.load(uri);
    }

    @CheckResult
    @NonNull
    public  ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        // Both load overloads yield Drawable builders; a Bitmap needs asBitmap first, as
        // ImageLoader.loadBitmap does.
        return  (ImageRequestBuilder)super.load(model);
    }
}
