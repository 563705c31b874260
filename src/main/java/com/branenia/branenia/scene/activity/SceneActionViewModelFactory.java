/*
 * Factory for SceneActionViewModel. get() constructs an empty view model and fills in its scene
 * action list, device manager and scene repository through SceneActionViewModelInjector, in that
 * order, reading each provider once.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.model.scene.SceneAction;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class SceneActionViewModelFactory implements Factory<SceneActionViewModel> {
  /**
   * Supplies the list that becomes the view model's sceneActions field; the injector stores the
   * same list reference it receives.
   */
  private final Provider<List<SceneAction>> sceneActionsProvider;

  /**
   * The DeviceManager from here is stored in the field named deviceRepository.
   */
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<SceneRepository> sceneRepositoryProvider;

  public SceneActionViewModelFactory(
      Provider<List<SceneAction>> sceneActionsProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SceneRepository> sceneRepositoryProvider) {
    this.sceneActionsProvider = sceneActionsProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.sceneRepositoryProvider = sceneRepositoryProvider;
  }

  @Override
  public SceneActionViewModel get() {
    // A new view model per call; the factory caches nothing.
    SceneActionViewModel instance = new SceneActionViewModel();
    SceneActionViewModelInjector.injectSceneActions(instance, sceneActionsProvider.get());
    SceneActionViewModelInjector.injectDeviceRepository(instance, deviceManagerProvider.get());
    SceneActionViewModelInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
    return instance;
  }

  /**
   * Static shortcut for the constructor.
   */
  public static Factory<SceneActionViewModel> create(
      Provider<List<SceneAction>> sceneActionsProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SceneRepository> sceneRepositoryProvider) {
    return new SceneActionViewModelFactory(sceneActionsProvider, deviceManagerProvider, sceneRepositoryProvider);
  }
}
