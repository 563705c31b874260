package com.branenia.branenia.ui.deviceDetail;

import dagger.internal.Factory;

/**
 * One shared instance serves all callers. Each get() call builds a new NewPowerConsumptionViewModel;
 * none is cached.
 */
public final class NewPowerConsumptionViewModel_Factory implements Factory<NewPowerConsumptionViewModel> {
  private static final NewPowerConsumptionViewModel_Factory INSTANCE = new NewPowerConsumptionViewModel_Factory();

  @Override
  public NewPowerConsumptionViewModel get() {
    return createViewModel();
  }

  public NewPowerConsumptionViewModel createViewModel() {
    return new NewPowerConsumptionViewModel();
  }

  public static Factory<NewPowerConsumptionViewModel> create() {
      return INSTANCE;
  }
}
