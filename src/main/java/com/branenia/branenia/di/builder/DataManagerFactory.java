/*
 * Lets dagger obtain the DeviceManager. create() wraps an AppModule, and each get() asks the
 * module anew, so the result is whatever DeviceManager.getInstance() returns at that moment; a
 * null result raises NullPointerException.
 */
package com.branenia.branenia.di.builder;

import com.branenia.data.devices.DeviceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that delegates to AppModule.provideDeviceManager.
 */
public final class DataManagerFactory implements Factory<DeviceManager> {
  private final AppModule module;

  public DataManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DeviceManager get() {
    return Preconditions.checkNotNull(
        module.provideDeviceManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceManager> create(AppModule module) {
    return new DataManagerFactory(module);
  }
}
