/*
 * Lets dagger obtain the S3UploadManager. create() wraps an AppModule, and each get() asks the
 * module anew, returning whatever S3UploadManager.getInstance() yields and throwing
 * NullPointerException with the fixed message on null.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.utils.S3UploadManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that delegates to AppModule.provideS3UploadManager.
 */
public final class UtilsManagerFactory implements Factory<S3UploadManager> {
  private final AppModule module;

  public UtilsManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public S3UploadManager get() {
    return Preconditions.checkNotNull(
        module.provideS3UploadManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<S3UploadManager> create(AppModule module) {
    return new UtilsManagerFactory(module);
  }
}
