/*
 * Builds DeviceHeadAdapter instances for dependency injection. get() creates an adapter and fills
 * its imageLoader field from the provider, while newDeviceHeadAdapter() returns a bare adapter
 * with no loader assigned.
 */
package com.branenia.branenia.adapter;

import com.branenia.branenia.utils.glide.ImageLoader;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceHeadAdapterFactory implements Factory<DeviceHeadAdapter> {
  private Provider<ImageLoader> imageLoaderProvider;

  @Override
  public DeviceHeadAdapter get() {
    return createAdapter();
  }

  public DeviceHeadAdapter createAdapter() {
    DeviceHeadAdapter instance = new DeviceHeadAdapter();
    DeviceHeadAdapterMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    return instance;
  }

  public static DeviceHeadAdapter newDeviceHeadAdapter() {
    return new DeviceHeadAdapter();
  }
}
