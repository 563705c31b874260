/*
 * Dagger factory that returns a new VersionChecker on every get call, so each checker keeps its
 * own cached version.
 */
package com.branenia.version;

import dagger.internal.Factory;

public final class VersionCheckerFactory implements Factory {
  private static final VersionCheckerFactory INSTANCE = new VersionCheckerFactory();

  @Override
  public Object get() {
    return createVersionChecker();
  }

  public VersionChecker createVersionChecker() {
    return new VersionChecker();
  }

  public static Factory<VersionChecker> create() {
    return INSTANCE;
  }
}
