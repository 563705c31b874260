package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;

import dagger.a.c;

import javax.a.a;

/**
 * Each call builds a new ScheduleTimeViewModel with its device repository set.
 */
public final class ScheduleTimeViewModel_Factory implements c {
  private final a<DeviceManager> dataProvider;

  @Override
  public Object c() {
    return createViewModel();
  }

  public ScheduleTimeViewModel_Factory(
      a<DeviceManager> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public ScheduleTimeViewModel createViewModel() {
    ScheduleTimeViewModel viewModel = new ScheduleTimeViewModel();
    ScheduleTimeViewModelInjector.setDataRepository(viewModel, dataProvider.c());
    return viewModel;
  }

  public static c<ScheduleTimeViewModel> create(
      a<DeviceManager> dataProvider) {
    return new ScheduleTimeViewModel_Factory(dataProvider);
  }
}
