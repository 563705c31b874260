/*
 * get() calls the module held in the field and null-checks the adapter it builds. The static proxy
 * calls a passed-in module without that check. Each call yields a new adapter.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.adapter.SceneActionAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneActionAdapterFactory implements Factory<SceneActionAdapter> {

  private SceneModule module;

  @Override
  public SceneActionAdapter get() {
    return Preconditions.checkNotNull(
        module.provideSceneActionAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SceneActionAdapter proxyProvideSceneActionAdapter(SceneModule module) {
    return module.provideSceneActionAdapter();
  }
}
