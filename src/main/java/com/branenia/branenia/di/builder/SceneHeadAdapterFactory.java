/*
 * Gets a new SceneAdapter per call from SceneModule. get() uses the module field with a null
 * check, and the static proxy calls a supplied module without one.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.adapter.SceneAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneHeadAdapterFactory implements Factory<SceneAdapter> {

  private SceneModule module;

  @Override
  public SceneAdapter get() {
    return Preconditions.checkNotNull(
        module.provideSceneAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SceneAdapter proxyProvideSceneAdapter(SceneModule module) {
    return module.provideSceneAdapter();
  }
}
