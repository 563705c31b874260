package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

import dagger.a.c;

import javax.a.a;

/**
 * Each call builds a new SceneScheduleTimeViewModel. Nothing is cached between calls.
 */
public final class SceneScheduleTimeViewModel_Factory implements c {
  private final a<Navigator> navigatorProvider;
  private final a<DeviceManager> dataProvider;
  private final a<SceneRepository> sceneRepositoryProvider;

  @Override
  public Object c() {
    return createViewModel();
  }

  public SceneScheduleTimeViewModel_Factory(
      a<Navigator> navigatorProvider,
      a<DeviceManager> dataProvider,
      a<SceneRepository> sceneRepositoryProvider) {
    this.navigatorProvider = navigatorProvider;
    this.dataProvider = dataProvider;
    this.sceneRepositoryProvider = sceneRepositoryProvider;
  }

  public SceneScheduleTimeViewModel createViewModel() {
    // Dependencies are set after construction, one per provider field.
    SceneScheduleTimeViewModel viewModel = new SceneScheduleTimeViewModel();
    SceneScheduleTimeViewModelInjector.setNavigator(viewModel, navigatorProvider.c());
    SceneScheduleTimeViewModelInjector.setDataRepository(viewModel, dataProvider.c());
    SceneScheduleTimeViewModelInjector.setSceneRepository(viewModel, sceneRepositoryProvider.c());
    return viewModel;
  }

  public static c<SceneScheduleTimeViewModel> create(
      a<Navigator> navigatorProvider,
      a<DeviceManager> dataProvider,
      a<SceneRepository> sceneRepositoryProvider) {
    return new SceneScheduleTimeViewModel_Factory(navigatorProvider, dataProvider, sceneRepositoryProvider);
  }
}
