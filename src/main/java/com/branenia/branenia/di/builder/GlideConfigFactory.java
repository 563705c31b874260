/*
 * Lets dagger obtain an ImageLoader. The module builds a new one per call, so each get() returns a
 * distinct loader, and a null from the module raises NullPointerException with the fixed message.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.utils.glide.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that delegates to AppModule.provideImageLoader.
 */
public final class GlideConfigFactory implements Factory<ImageLoader> {
  private final AppModule module;

  public GlideConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ImageLoader get() {
    return Preconditions.checkNotNull(
        module.provideImageLoader(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(AppModule module) {
    return new GlideConfigFactory(module);
  }
}
