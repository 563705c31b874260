/*
 * Assigns SceneActionViewModel's dependencies from outside the class. Every setter replaces its
 * field without checks, and injectDeviceRepository stores a DeviceManager under the field name
 * deviceRepository.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.model.scene.SceneAction;

import java.util.List;

public final class SceneActionViewModelInjector {
  /**
   * The list is stored by reference, so later changes to it are visible to the view model.
   */
  public static void injectSceneActions(SceneActionViewModel instance, List<SceneAction> sceneActions) {
    instance.sceneActions = sceneActions;
  }

  public static void injectDeviceRepository(SceneActionViewModel instance,
      DeviceManager deviceRepository) {
    instance.deviceRepository = deviceRepository;
  }

  public static void injectSceneRepository(SceneActionViewModel instance,
      SceneRepository sceneRepository) {
    instance.sceneRepository = sceneRepository;
  }
}
