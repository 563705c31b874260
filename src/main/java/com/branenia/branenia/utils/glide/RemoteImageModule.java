/*
 * Registers UrlModelLoader for the DownloadModel to InputStream pair as a library module, the same
 * registration CustomGlideModule makes.
 */
package com.branenia.branenia.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import java.io.InputStream;

public class RemoteImageModule extends com.bumptech.glide.module.LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(DownloadModel.class,InputStream.class,new UrlModelLoader.Factory());
    }
}
