/*
 * Lets dagger obtain the Navigator from a SceneModule. create() wraps the module, and get()
 * returns the module's Navigator.INSTANCE after a null check.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.ui.Navigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NavigatorFactory implements Factory<Navigator> {
  private final SceneModule module;

  public NavigatorFactory(SceneModule module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    return Preconditions.checkNotNull(
        module.provideNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Navigator> create(SceneModule module) {
    return new NavigatorFactory(module);
  }

  /**
   * Calls the given module directly, without the null check that get() applies.
   */
  public static Navigator proxyProvideNavigator(SceneModule module) {
    return module.provideNavigator();
  }
}
