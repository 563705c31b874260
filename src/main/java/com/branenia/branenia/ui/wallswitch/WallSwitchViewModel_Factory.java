package com.branenia.branenia.ui.wallswitch;

import dagger.internal.Factory;

/**
 * Holds no state, so one shared instance serves all callers; every get() call still builds a new
 * view model.
 */
public final class WallSwitchViewModel_Factory implements Factory<WallSwitchViewModel> {
  private static final WallSwitchViewModel_Factory INSTANCE = new WallSwitchViewModel_Factory();

  @Override
  public WallSwitchViewModel get() {
    return newViewModel();
  }

  public WallSwitchViewModel newViewModel() {
    return new WallSwitchViewModel();
  }

  public static Factory<WallSwitchViewModel> create() {
    return INSTANCE;
  }
}
