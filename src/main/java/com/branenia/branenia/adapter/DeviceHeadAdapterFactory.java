package com.branenia.branenia.adapter;

import com.branenia.branenia.utils.glide.ImageLoader;

import dagger.a.c;
import javax.a.a;

/**
 * Builds a DeviceHeadAdapter and then fills its imageLoader from imageLoaderProvider.
 */
public final class DeviceHeadAdapterFactory implements c<DeviceHeadAdapter> {
  private a<ImageLoader> imageLoaderProvider;

  @Override
  public DeviceHeadAdapter c() {
    return createAdapter();
  }

  public DeviceHeadAdapter createAdapter() {
    DeviceHeadAdapter instance = new DeviceHeadAdapter();
    DeviceHeadAdapterMembersInjector.injectImageLoader(instance, imageLoaderProvider.c());
    return instance;
  }

  /**
   * Skips injection, so imageLoader stays null on the returned adapter.
   */
  public static DeviceHeadAdapter newDeviceHeadAdapter() {
    return new DeviceHeadAdapter();
  }
}
