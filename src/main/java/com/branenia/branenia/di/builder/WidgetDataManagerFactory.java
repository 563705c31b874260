/*
 * Lets dagger obtain the WidgetDataManager. create() wraps an AppModule, and each get() returns
 * the module's WidgetDataManager.INSTANCE, throwing NullPointerException with the fixed message if
 * it is null.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.utils.WidgetDataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WidgetDataManagerFactory implements Factory<WidgetDataManager> {
  private final AppModule module;

  public WidgetDataManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public WidgetDataManager get() {
    return Preconditions.checkNotNull(
        module.provideWidgetDataManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WidgetDataManager> create(AppModule module) {
    return new WidgetDataManagerFactory(module);
  }
}
