/*
 * Gets a new SceneItemAdapter per call from SceneModule. get() null-checks what the module field's
 * provider returns, while the static proxy calls a passed-in module without that check.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.adapter.SceneItemAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneItemAdapterFactory implements Factory<SceneItemAdapter> {

  private SceneModule module;

  @Override
  public SceneItemAdapter get() {
    return Preconditions.checkNotNull(
        module.provideSceneItemAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SceneItemAdapter proxyProvideSceneItemAdapter(SceneModule module) {
    return module.provideSceneItemAdapter();
  }
}
