/*
 * Lets dagger obtain the preset scene icons. create() wraps a SceneModule, and each get() returns
 * a new eight-entry list built by the module; a null result raises NullPointerException.
 */
package com.branenia.branenia.di.builder;

import com.branenia.model.scene.SceneIcon;

import java.util.List;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneIconsFactory implements Factory<List<SceneIcon>> {
  private final SceneModule module;

  public SceneIconsFactory(SceneModule module) {
    this.module = module;
  }

  @Override
  public List<SceneIcon> get() {
    return Preconditions.checkNotNull(
        module.provideSceneIcons(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<List<SceneIcon>> create(SceneModule module) {
    return new SceneIconsFactory(module);
  }
}
