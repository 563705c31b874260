/*
 * Builds AutoOffViewModel instances for the dagger Factory interface. The DeviceManager provider
 * is captured when the factory is built. Each get call creates a new view model and passes it
 * through AutoOffViewModelInjector to receive its device manager.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutoOffViewModel_Factory implements Factory<AutoOffViewModel> {
  private final Provider<DeviceManager> dataProvider;

  @Override
  public AutoOffViewModel get() {
    return createViewModel();
  }

  public AutoOffViewModel_Factory(
      Provider<DeviceManager> dataProvider) {
    this.dataProvider = dataProvider;
  }

  /**
   * The provider is resolved on every call, so whether two view models share a DeviceManager
   * depends on the provider and not on this factory.
   */
  public AutoOffViewModel createViewModel() {
    AutoOffViewModel viewModel = new AutoOffViewModel();
    AutoOffViewModelInjector.setDataRepository(viewModel, dataProvider.get());
    return viewModel;
  }

  public static Factory<AutoOffViewModel> create(
      Provider<DeviceManager> dataProvider) {
    return new AutoOffViewModel_Factory(dataProvider);
  }
}
