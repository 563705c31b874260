package com.branenia.branenia.ui.wallswitch;

import dagger.a.c;

/**
 * Holds no state, so one shared instance serves all callers; every c() call still builds a new
 * view model.
 */
public final class WallSwitchViewModel_Factory implements c<WallSwitchViewModel> {
  private static final WallSwitchViewModel_Factory INSTANCE = new WallSwitchViewModel_Factory();

  @Override
  public WallSwitchViewModel c() {
    return newViewModel();
  }

  public WallSwitchViewModel newViewModel() {
    return new WallSwitchViewModel();
  }

  public static c<WallSwitchViewModel> create() {
    return INSTANCE;
  }
}
