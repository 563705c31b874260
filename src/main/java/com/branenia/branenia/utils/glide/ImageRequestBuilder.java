/*
 * Narrows RequestBuilder's chainable methods so they return ImageRequestBuilder and a chain keeps
 * this type. Each override calls the super method and casts the result, which throws
 * ClassCastException if that result is some other RequestBuilder.
 */
package com.branenia.branenia.utils.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    @CheckResult
    public ImageRequestBuilder<TranscodeType> clone() {
        // Returns copy(), which casts the super result to this type.
        return copy();
    }

    /**
     * Package-private; instances are created by ImageRequestManager.as.
     */
    ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // Arguments pass straight to RequestBuilder; transcodeClass sets what type the finished
        // request yields, such as Bitmap or Drawable.
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> apply(@NonNull RequestOptions options) {
        return  (ImageRequestBuilder)super.apply(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return  (ImageRequestBuilder)super.load(model);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> copy() {
        return  (ImageRequestBuilder)super.clone();
    }
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        // A Uri argument picks this overload over load(Object) because it is more specific, so
        // both overloads return this type.
        return  (ImageRequestBuilder)super.load(uri);
    }
}
