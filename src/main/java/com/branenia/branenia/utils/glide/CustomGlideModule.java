/*
 * Sets the app-wide Glide defaults to decode images as ARGB_8888, and registers UrlModelLoader so
 * that loads of a DownloadModel produce an InputStream.
 */
package com.branenia.branenia.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

public class CustomGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places this loader after Glide's built-in loaders for the DownloadModel to
        // InputStream pair.
        registry.append(DownloadModel.class,InputStream.class,new UrlModelLoader.Factory());

    }
}
