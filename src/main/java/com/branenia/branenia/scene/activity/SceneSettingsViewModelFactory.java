/*
 * Creates SceneSettingsViewModel objects on demand. get() creates a view model and injects the
 * scene repository, event bus, device manager and navigator through
 * SceneSettingsViewModelInjector, taking each value from its own provider at that moment. The
 * order is fixed, so a provider that throws stops construction before the later fields are set.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;
import com.mivira.framework.base.rx.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SceneSettingsViewModelFactory implements Factory<SceneSettingsViewModel> {
  private final Provider<SceneRepository> sceneRepositoryProvider;

  /**
   * Supplies the RxBus that injectEventBus stores in the view model's eventBus field.
   */
  private final Provider<RxBus> eventBusProvider;

  /**
   * The DeviceManager from this provider goes into the view model's deviceRepository field.
   */
  private final Provider<DeviceManager> deviceManagerProvider;

  /**
   * Queried again on every get(), so the navigator is whatever the provider returns at that time.
   */
  private final Provider<Navigator> navigatorProvider;

  public SceneSettingsViewModelFactory(
      Provider<SceneRepository> sceneRepositoryProvider,
      Provider<RxBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<Navigator> navigatorProvider) {
    this.sceneRepositoryProvider = sceneRepositoryProvider;
    this.eventBusProvider = eventBusProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public SceneSettingsViewModel get() {
    // Each call yields a separate view model; a caller that wants to reuse one must keep the
    // result itself.
    SceneSettingsViewModel instance = new SceneSettingsViewModel();
    SceneSettingsViewModelInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
    SceneSettingsViewModelInjector.injectEventBus(instance, eventBusProvider.get());
    SceneSettingsViewModelInjector.injectDeviceRepository(instance, deviceManagerProvider.get());
    SceneSettingsViewModelInjector.injectNavigator(instance, navigatorProvider.get());
    return instance;
  }

  /**
   * Static alternative to the constructor, typed as the Factory interface.
   */
  public static Factory<SceneSettingsViewModel> create(
      Provider<SceneRepository> sceneRepositoryProvider,
      Provider<RxBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<Navigator> navigatorProvider) {
    return new SceneSettingsViewModelFactory(sceneRepositoryProvider, eventBusProvider, deviceManagerProvider, navigatorProvider);
  }
}
