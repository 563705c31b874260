/*
 * Assigns the given SceneRepository to DeviceFragment's package-visible field, which initViews
 * passes to DeviceAdapter.
 */
package com.branenia.branenia.ui.main.device;

import com.branenia.branenia.data.SceneRepository;

public final class DeviceSceneInjector {

    public static void injectSceneRepository(DeviceFragment instance,
           SceneRepository sceneRepository) {
        instance.sceneRepository = sceneRepository;
    }
}
