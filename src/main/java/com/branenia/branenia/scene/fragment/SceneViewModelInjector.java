/*
 * Writes SceneViewModel's three package-visible dependencies. They must be set before the first
 * getSceneList call, because that call goes straight to sceneRepository.
 */
package com.branenia.branenia.scene.fragment;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

public final class SceneViewModelInjector {
  public static void injectSceneRepository(SceneViewModel instance,
      SceneRepository sceneRepository) {
    instance.sceneRepository = sceneRepository;
  }

  public static void injectDeviceRepository(SceneViewModel instance,
      DeviceManager deviceRepository) {
    instance.deviceRepository = deviceRepository;
  }

  public static void injectNavigator(SceneViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
