/*
 * Builds ScheduleTimeViewModel instances for the dagger Factory interface. Each get call creates a
 * new view model and gives it the DeviceManager obtained from the stored provider through
 * ScheduleTimeViewModelInjector.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleTimeViewModel_Factory implements Factory<ScheduleTimeViewModel> {
  private final Provider<DeviceManager> dataProvider;

  @Override
  public ScheduleTimeViewModel get() {
    return createViewModel();
  }

  public ScheduleTimeViewModel_Factory(
      Provider<DeviceManager> dataProvider) {
    this.dataProvider = dataProvider;
  }

  /**
   * The provider is asked on every call, so sharing of the DeviceManager depends on the provider's
   * scope.
   */
  public ScheduleTimeViewModel createViewModel() {
    ScheduleTimeViewModel viewModel = new ScheduleTimeViewModel();
    ScheduleTimeViewModelInjector.setDataRepository(viewModel, dataProvider.get());
    return viewModel;
  }

  public static Factory<ScheduleTimeViewModel> create(
      Provider<DeviceManager> dataProvider) {
    return new ScheduleTimeViewModel_Factory(dataProvider);
  }
}
