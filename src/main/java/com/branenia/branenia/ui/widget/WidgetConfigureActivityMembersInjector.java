/*
 * Sets the configure activity's three service fields: the device manager, the scene repository and
 * the widget data manager it reads from and saves to. Each method only assigns its field.
 */
package com.branenia.branenia.ui.widget;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.utils.WidgetDataManager;

public final class WidgetConfigureActivityMembersInjector {
  public static void injectDeviceRepository(WidgetConfigureActivity instance, DeviceManager deviceRepository) {
    instance.deviceRepository = deviceRepository;
  }

  public static void injectSceneRepository(WidgetConfigureActivity instance, SceneRepository sceneRepository) {
    instance.sceneRepository = sceneRepository;
  }

  public static void injectWidgetDataManager(WidgetConfigureActivity instance,
      WidgetDataManager widgetDataManager) {
    instance.widgetDataManager = widgetDataManager;
  }
}
