package com.branenia.branenia.ui.deviceDetail;

import dagger.a.c;

/**
 * One shared instance serves all callers. Each c() call builds a new NewPowerConsumptionViewModel;
 * none is cached.
 */
public final class NewPowerConsumptionViewModel_Factory implements c<NewPowerConsumptionViewModel> {
  private static final NewPowerConsumptionViewModel_Factory INSTANCE = new NewPowerConsumptionViewModel_Factory();

  @Override
  public NewPowerConsumptionViewModel c() {
    return createViewModel();
  }

  public NewPowerConsumptionViewModel createViewModel() {
    return new NewPowerConsumptionViewModel();
  }

  public static c<NewPowerConsumptionViewModel> create() {
      return INSTANCE;
  }
}
