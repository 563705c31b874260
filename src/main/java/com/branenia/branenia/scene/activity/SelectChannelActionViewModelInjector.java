package com.branenia.branenia.scene.activity;

import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.Navigator;
import com.mivira.framework.base.rx.RxBus;

/**
 * Field setters for SelectChannelActionViewModel. injectEventBus stores its RxBus in eventBus, and
 * each setter overwrites its field unconditionally.
 */
public final class SelectChannelActionViewModelInjector {
  public static void injectNavigator(SelectChannelActionViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectSceneRepository(SelectChannelActionViewModel instance,
      SceneRepository sceneRepository) {
    instance.sceneRepository = sceneRepository;
  }

  public static void injectEventBus(SelectChannelActionViewModel instance, RxBus eventBus) {
    instance.eventBus = eventBus;
  }
}
