package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;

import dagger.a.c;

import javax.a.a;

/**
 * Each call builds a new AutoOffViewModel with its device manager set.
 */
public final class AutoOffViewModel_Factory implements c {
  private final a<DeviceManager> dataProvider;

  @Override
  public Object c() {
    return createViewModel();
  }

  public AutoOffViewModel_Factory(
      a<DeviceManager> dataProvider) {
    this.dataProvider = dataProvider;
  }

  public AutoOffViewModel createViewModel() {
    AutoOffViewModel viewModel = new AutoOffViewModel();
    AutoOffViewModelInjector.setDataRepository(viewModel, dataProvider.c());
    return viewModel;
  }

  public static c<AutoOffViewModel> create(
      a<DeviceManager> dataProvider) {
    return new AutoOffViewModel_Factory(dataProvider);
  }
}
