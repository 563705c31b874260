/*
 * Lets dagger obtain the scene action choices. create() wraps a SceneModule, and each get()
 * returns a newly built three-entry list, so changes to one caller's list do not reach another's.
 */
package com.branenia.branenia.di.builder;

import com.branenia.model.scene.SceneAction;

import java.util.List;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneActionsFactory implements Factory<List<SceneAction>> {
  private final SceneModule module;

  public SceneActionsFactory(SceneModule module) {
    this.module = module;
  }

  @Override
  public List<SceneAction> get() {
    return Preconditions.checkNotNull(
        module.provideSceneActions(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<List<SceneAction>> create(SceneModule module) {
    return new SceneActionsFactory(module);
  }
}
