package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneActionAdapter;

/**
 * Sets viewModelFactory and the sceneActionAdapter field. The parameter named androidInjector
 * carries the SceneActionAdapter.
 */
public final class SceneActionActivityInjector {
  public static void injectViewModelFactory(SceneActionActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAndroidInjector(SceneActionActivity instance,
      SceneActionAdapter androidInjector) {
    instance.sceneActionAdapter = androidInjector;
  }
}
