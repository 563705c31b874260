/*
 * Lets dagger obtain the RxBus. create() wraps a module, and every get() calls the module's RxBus
 * provider again, throwing NullPointerException with the fixed message if it returns null.
 */
package com.branenia.branenia.di.builder;

import com.mivira.framework.base.rx.RxBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that delegates to AppModule.provideRxBus.
 */
public final class BaseManagerFactory implements Factory<RxBus> {
  private final AppModule module;

  public BaseManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RxBus get() {
    return Preconditions.checkNotNull(
        module.provideRxBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxBus> create(AppModule module) {
    return new BaseManagerFactory(module);
  }
}
