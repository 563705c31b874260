/*
 * Writes dependencies straight into RuleViewModel's fields, one static setter per field, so that a
 * factory can fill a view model after building it with its no-argument constructor.
 */
package com.branenia.branenia.ui.main.ruler;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;

public final class RuleViewModelInjector  {
    public static void setNavigator(RuleViewModel target, Navigator navigator) {
        target.navigator = navigator;
    }
    /**
     * The DeviceManager is stored in the deviceRepository field, whose name differs from the
     * setter's.
     */
    public static void setDeviceApi(RuleViewModel target, DeviceManager deviceApi) {
        target.deviceRepository = deviceApi;
    }
    public static void setSceneRepository(RuleViewModel target, SceneRepository sceneRepository) {
        target.sceneRepository = sceneRepository;
    }
}
