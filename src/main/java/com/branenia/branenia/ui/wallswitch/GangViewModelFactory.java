package com.branenia.branenia.ui.wallswitch;

import dagger.a.c;

/**
 * Hands out one shared factory; each c() call still builds a new GangViewModel.
 */
public final class GangViewModelFactory implements c<GangViewModel> {
  private static final GangViewModelFactory INSTANCE = new GangViewModelFactory();

  @Override
  public GangViewModel c() {
    return provideInstance();
  }

  public GangViewModel provideInstance() {
    return new GangViewModel();
  }

  public static c<GangViewModel> create() {
    return INSTANCE;
  }
}
