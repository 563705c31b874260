/*
 * Gets a new SceneSettingsAdapter per call from SceneModule. get() null-checks the adapter built
 * through the module field, while the static proxy builds one from a passed-in module unchecked.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.scene.adapter.SceneSettingsAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneSettingsAdapterFactory implements Factory<SceneSettingsAdapter> {

  private SceneModule module;

  @Override
  public SceneSettingsAdapter get() {
    return Preconditions.checkNotNull(
        module.provideSceneSettingsAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SceneSettingsAdapter proxyProvideSceneSettingsAdapter(SceneModule module) {
    return module.provideSceneSettingsAdapter();
  }
}
