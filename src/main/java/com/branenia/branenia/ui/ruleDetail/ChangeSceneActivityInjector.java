/*
 * Static field-injection helpers for ChangeSceneActivity. Each method writes one dependency, the
 * view-model factory or the SceneAdapter, into the matching non-private field, and neither depends
 * on the other.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.branenia.branenia.scene.adapter.SceneAdapter;

import android.arch.lifecycle.ViewModelProvider;

public final class ChangeSceneActivityInjector {
  public static void injectViewModelFactory(ChangeSceneActivity instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSceneAdapter(ChangeSceneActivity instance, SceneAdapter sceneAdapter) {
    instance.sceneAdapter = sceneAdapter;
  }
}
