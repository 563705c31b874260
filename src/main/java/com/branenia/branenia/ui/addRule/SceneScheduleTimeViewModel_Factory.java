/*
 * Creates SceneScheduleTimeViewModel instances for the dagger Factory interface. The constructor
 * captures three providers. Each get call builds a new view model and fills its navigator, device
 * manager and scene repository, in that order, through SceneScheduleTimeViewModelInjector.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SceneScheduleTimeViewModel_Factory implements Factory<SceneScheduleTimeViewModel> {
  private final Provider<Navigator> navigatorProvider;
  private final Provider<DeviceManager> dataProvider;
  private final Provider<SceneRepository> sceneRepositoryProvider;

  @Override
  public SceneScheduleTimeViewModel get() {
    return createViewModel();
  }

  /**
   * Arguments come in the order navigator, device manager, scene repository. That differs from
   * NewSelectDeviceViewModel_Factory, which takes the scene repository second.
   */
  public SceneScheduleTimeViewModel_Factory(
      Provider<Navigator> navigatorProvider,
      Provider<DeviceManager> dataProvider,
      Provider<SceneRepository> sceneRepositoryProvider) {
    this.navigatorProvider = navigatorProvider;
    this.dataProvider = dataProvider;
    this.sceneRepositoryProvider = sceneRepositoryProvider;
  }

  /**
   * Every provider is resolved anew on each call, so instance sharing depends on the providers'
   * scope.
   */
  public SceneScheduleTimeViewModel createViewModel() {
    SceneScheduleTimeViewModel viewModel = new SceneScheduleTimeViewModel();
    SceneScheduleTimeViewModelInjector.setNavigator(viewModel, navigatorProvider.get());
    SceneScheduleTimeViewModelInjector.setDataRepository(viewModel, dataProvider.get());
    SceneScheduleTimeViewModelInjector.setSceneRepository(viewModel, sceneRepositoryProvider.get());
    return viewModel;
  }

  public static Factory<SceneScheduleTimeViewModel> create(
      Provider<Navigator> navigatorProvider,
      Provider<DeviceManager> dataProvider,
      Provider<SceneRepository> sceneRepositoryProvider) {
    return new SceneScheduleTimeViewModel_Factory(navigatorProvider, dataProvider, sceneRepositoryProvider);
  }
}
