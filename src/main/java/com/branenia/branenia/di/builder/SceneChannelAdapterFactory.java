/*
 * Gets a new SceneChannelAdapter from SceneModule per call. get() uses the module field and
 * null-checks the result, while the static proxy takes a module argument and skips the check.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.adapter.SceneChannelAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneChannelAdapterFactory implements Factory<SceneChannelAdapter> {

  private SceneModule module;

  @Override
  public SceneChannelAdapter get() {
    return Preconditions.checkNotNull(
        module.provideSceneChannelAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SceneChannelAdapter proxyProvideSceneChannelAdapter(SceneModule module) {
    return module.provideSceneChannelAdapter();
  }
}
