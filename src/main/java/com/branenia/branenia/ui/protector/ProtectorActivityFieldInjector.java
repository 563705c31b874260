/*
 * Static setters that store a DeviceManager and a SceneRepository into ProtectorActivity's
 * package-private fields, one field per method, by plain assignment with no checks.
 */
package com.branenia.branenia.ui.protector;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.data.SceneRepository;

public final class ProtectorActivityFieldInjector {

    public static void injectDeviceApi(ProtectorActivity instance, DeviceManager deviceManager) {
        instance.deviceApi = deviceManager;
    }

    public static void injectSceneRepository(ProtectorActivity instance, SceneRepository sceneRepository) {
        instance.sceneRepository = sceneRepository;
    }
}
