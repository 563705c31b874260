/*
 * Supplies a SceneScheduleTimeViewModel with its navigator, device manager and scene repository.
 * Each of the three static setters writes one field directly. SceneScheduleTimeViewModel_Factory
 * calls them right after constructing the view model.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

public final class SceneScheduleTimeViewModelInjector {

  public static void setNavigator(SceneScheduleTimeViewModel viewModel, Navigator navigator) {
    viewModel.navigator = navigator;
  }

  /**
   * The DeviceManager is stored in the field named deviceRepository.
   */
  public static void setDataRepository(SceneScheduleTimeViewModel viewModel,
      DeviceManager repository) {
    viewModel.deviceRepository = repository;
  }

  public static void setSceneRepository(SceneScheduleTimeViewModel viewModel,
      SceneRepository repository) {
    viewModel.sceneRepository = repository;
  }
}
