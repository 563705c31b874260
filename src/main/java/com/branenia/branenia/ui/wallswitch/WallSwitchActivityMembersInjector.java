/*
 * Assigns a view model factory and a scene repository directly into the wall switch activity's
 * fields. Each static method sets exactly one field and does nothing else.
 */
package com.branenia.branenia.ui.wallswitch;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.data.SceneRepository;

public final class WallSwitchActivityMembersInjector {
  public static void injectViewModelFactory(WallSwitchActivity instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSceneRepository(WallSwitchActivity instance, SceneRepository sceneRepository) {
    instance.sceneRepository = sceneRepository;
  }
}
