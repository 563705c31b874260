/*
 * Lets dagger obtain the SceneRepository. create() wraps an AppModule, and each get() returns the
 * module's SceneRepository.INSTANCE, raising NullPointerException with the fixed message if that
 * is null.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.data.SceneRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SceneRepositoryFactory implements Factory<SceneRepository> {
  private final AppModule module;

  public SceneRepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SceneRepository get() {
    return Preconditions.checkNotNull(
        module.provideSceneRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SceneRepository> create(AppModule module) {
    return new SceneRepositoryFactory(module);
  }
}
