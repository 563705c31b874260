package com.branenia.branenia.ui.wallswitch;

import dagger.internal.Factory;

/**
 * Hands out one shared factory; each get() call still builds a new GangViewModel.
 */
public final class GangViewModelFactory implements Factory<GangViewModel> {
  private static final GangViewModelFactory INSTANCE = new GangViewModelFactory();

  @Override
  public GangViewModel get() {
    return provideInstance();
  }

  public GangViewModel provideInstance() {
    return new GangViewModel();
  }

  public static Factory<GangViewModel> create() {
    return INSTANCE;
  }
}
