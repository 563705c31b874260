/*
 * Stores a SceneRepository into ProtectorSettingActivity's package-private field by plain
 * assignment.
 */
package com.branenia.branenia.ui.protector;

import com.branenia.branenia.data.SceneRepository;

public final class ProtectorSettingActivityFieldInjector {

    public static void injectSceneRepository(ProtectorSettingActivity instance, SceneRepository sceneRepository) {
        instance.sceneRepository = sceneRepository;
    }
}
