/*
 * Factory for SceneViewModel. get() constructs the view model and injects its scene repository,
 * device manager and navigator through SceneViewModelInjector, taking one value from each provider
 * per call.
 */
package com.branenia.branenia.scene.fragment;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SceneViewModelFactory implements Factory<SceneViewModel> {
  private final Provider<SceneRepository> sceneRepositoryProvider;

  /**
   * This DeviceManager ends up in the view model's deviceRepository field, which runScene uses to
   * look up devices and send commands.
   */
  private final Provider<DeviceManager> deviceRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  public SceneViewModelFactory(
      Provider<SceneRepository> sceneRepositoryProvider,
      Provider<DeviceManager> deviceRepositoryProvider,
      Provider<Navigator> navigatorProvider) {
    this.sceneRepositoryProvider = sceneRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public SceneViewModel get() {
    // A fresh view model per call; its LiveData fields stay null until their getters run.
    SceneViewModel instance = new SceneViewModel();
    SceneViewModelInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
    SceneViewModelInjector.injectDeviceRepository(instance, deviceRepositoryProvider.get());
    SceneViewModelInjector.injectNavigator(instance, navigatorProvider.get());
    return instance;
  }

  /**
   * Static form of the constructor.
   */
  public static Factory<SceneViewModel> create(Provider<SceneRepository> sceneRepositoryProvider,
      Provider<DeviceManager> deviceRepositoryProvider, Provider<Navigator> navigatorProvider) {
    return new SceneViewModelFactory(sceneRepositoryProvider, deviceRepositoryProvider, navigatorProvider);
  }
}
