package com.branenia.branenia.scene.activity;

import com.branenia.branenia.ui.Navigator;
import com.branenia.model.scene.SceneIcon;
import com.mivira.framework.base.rx.RxBus;

import java.util.List;

/**
 * Field setters for ChangeSceneIconViewModel. injectEventBus writes eventBus and injectSceneIcons
 * writes icons, storing the list reference as given.
 */
public final class ChangeSceneIconViewModelInjector {
  public static void injectEventBus(ChangeSceneIconViewModel instance, RxBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectSceneIcons(ChangeSceneIconViewModel instance, List<SceneIcon> sceneIcons) {
    instance.icons = sceneIcons;
  }

  public static void injectNavigator(ChangeSceneIconViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
