/*
 * Stores a SceneRepository into an OutdoorPlugActivity's sceneRepository field by direct
 * assignment, with no checks.
 */
package com.branenia.branenia.ui.protector;

import com.branenia.branenia.data.SceneRepository;

public final class OutdoorPlugActivityFieldInjector {

    public static void injectSceneRepository(OutdoorPlugActivity instance, SceneRepository sceneRepository) {
        instance.sceneRepository = sceneRepository;
    }
}
