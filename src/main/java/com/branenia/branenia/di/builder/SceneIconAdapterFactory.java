/*
 * Gets a new SceneIconAdapter per call from SceneModule. get() asks the module held in the field
 * and null-checks the result, while the static proxy uses a supplied module unchecked.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.adapter.SceneIconAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneIconAdapterFactory implements Factory<SceneIconAdapter> {

  private SceneModule module;

  @Override
  public SceneIconAdapter get() {
    return Preconditions.checkNotNull(
        module.provideSceneIconAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SceneIconAdapter proxyProvideSceneIconAdapter(SceneModule module) {
    return module.provideSceneIconAdapter();
  }
}
