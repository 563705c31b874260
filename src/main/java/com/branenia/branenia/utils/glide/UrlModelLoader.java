/*
 * Turns a DownloadModel into Glide load data: an ObjectKey over the model for cache lookups, and
 * an S3DataFetcher that performs the download. Models pass through a ModelCache that one Factory
 * shares with all the loaders it builds. A model equal to one seen before (same S3 key) is
 * therefore swapped for the first stored instance, along with that instance's file path.
 */
package com.branenia.branenia.utils.glide;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class UrlModelLoader implements ModelLoader<DownloadModel, InputStream> {
    private final ModelCache<DownloadModel, DownloadModel> modelCache;

    public UrlModelLoader( ModelCache<DownloadModel, DownloadModel> modelCache) {
        this.modelCache = modelCache;
    }


    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(DownloadModel model, int width, int height, Options options) {
        DownloadModel cachedModel = model;
        if (modelCache != null) {
            // Width and height are fixed at 0 so entries depend only on the model.
            cachedModel = modelCache.get(model, 0, 0);
            if (cachedModel == null) {
                modelCache.put(model, 0, 0, model);
                cachedModel = model;
            }
        }
        // The key wraps the incoming model, whose equality uses only the S3 key.
        return new ModelLoader.LoadData<InputStream>(new ObjectKey(model), new S3DataFetcher(cachedModel));
    }

    @Override
    public boolean handles(DownloadModel downloadModel) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<DownloadModel, InputStream> {
        private final ModelCache<DownloadModel, DownloadModel> modelCache = new ModelCache<>(500L);

        @Override
        public ModelLoader<DownloadModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UrlModelLoader(modelCache);
        }

        @Override
        public void teardown() {
        }
    }
}
