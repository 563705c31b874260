/*
 * Static setters that put each of SceneSettingsViewModel's four dependencies into its
 * package-visible field. SceneSettingsViewModelFactory calls them in the order repository, bus,
 * device manager, navigator, although no setter depends on another.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;
import com.mivira.framework.base.rx.RxBus;

public final class SceneSettingsViewModelInjector {
  public static void injectNavigator(SceneSettingsViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectSceneRepository(SceneSettingsViewModel instance,
      SceneRepository sceneRepository) {
    instance.sceneRepository = sceneRepository;
  }

  /**
   * The RxBus ends up in the eventBus field.
   */
  public static void injectEventBus(SceneSettingsViewModel instance, RxBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * Takes a DeviceManager but writes it to the field named deviceRepository.
   */
  public static void injectDeviceRepository(SceneSettingsViewModel instance,
      DeviceManager deviceRepository) {
    instance.deviceRepository = deviceRepository;
  }
}
