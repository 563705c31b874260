/*
 * Holds the app-wide providers behind the AppModule factories in this package, each of which calls
 * one method here on every get() and rejects a null result.
 */
package com.branenia.branenia.di.builder;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.utils.S3UploadManager;
import com.branenia.branenia.utils.WidgetDataManager;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.mivira.framework.base.rx.RxBus;

/**
 * Application-wide providers. All of them return shared instances except provideImageLoader.
 */
public class AppModule {

    /**
     * Public, unlike the package-private providers below, so code outside this package can call
     * it.
     */
    public RxBus provideRxBus() {
        return RxBus.getInstance();
    }

    DeviceManager provideDeviceManager() {
        return DeviceManager.getInstance();
    }

    WidgetDataManager provideWidgetDataManager() {
        return WidgetDataManager.INSTANCE;
    }

    SceneRepository provideSceneRepository() {
        return SceneRepository.INSTANCE;
    }

    S3UploadManager provideS3UploadManager() {
        return S3UploadManager.getInstance();
    }

    /**
     * Because a new loader is built per call, each GlideConfigFactory.get() hands out its own
     * ImageLoader.
     */
    ImageLoader provideImageLoader() {
        return new ImageLoader();
    }
}
