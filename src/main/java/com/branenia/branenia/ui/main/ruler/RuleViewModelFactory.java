/*
 * Builds RuleViewModel instances for a dependency-injection graph. Both get and createViewModel
 * construct a fresh view model and then fill its navigator, device and scene fields through
 * RuleViewModelInjector, taking a value from each of the three providers on every call.
 */
package com.branenia.branenia.ui.main.ruler;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RuleViewModelFactory implements Factory<RuleViewModel> {

  private final Provider<Navigator> navigatorProvider;

  private final Provider<DeviceManager> deviceApiProvider;

  private final Provider<SceneRepository> sceneRepositoryProvider;

  public RuleViewModelFactory(Provider<Navigator> navigatorProvider, Provider<DeviceManager> deviceApiProvider, Provider<SceneRepository> sceneRepositoryProvider) {
    this.navigatorProvider = navigatorProvider;
    this.deviceApiProvider = deviceApiProvider;
    this.sceneRepositoryProvider = sceneRepositoryProvider;
  }

  @Override
  public RuleViewModel get() {
    return createViewModel();
  }

  /**
   * The fields are written after the no-argument constructor returns, so any code in the
   * RuleViewModel constructor runs before they are set.
   */
  public RuleViewModel createViewModel() {
    RuleViewModel instance = new RuleViewModel();
    RuleViewModelInjector.setNavigator(instance,navigatorProvider.get());
    RuleViewModelInjector.setDeviceApi(instance,deviceApiProvider.get());
    RuleViewModelInjector.setSceneRepository(instance,sceneRepositoryProvider.get());
    return instance;
  }

  /**
   * Only stores the providers; nothing is resolved from them until get is called.
   */
  public static Factory<RuleViewModel> create(Provider<Navigator> navigatorProvider, Provider<DeviceManager> deviceApiProvider, Provider<SceneRepository> sceneRepositoryProvider) {
    return new RuleViewModelFactory(navigatorProvider, deviceApiProvider, sceneRepositoryProvider);
  }
}
