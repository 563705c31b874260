package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneIconAdapter;

/**
 * Sets the activity's adapter, passed in as androidInjector, and its viewModelFactory. Both are
 * plain field writes.
 */
public final class ChangeSceneIconActivityInjector {
  public static void injectAndroidInjector(ChangeSceneIconActivity instance,
      SceneIconAdapter androidInjector) {
    instance.adapter = androidInjector;
  }

  public static void injectViewModelFactory(ChangeSceneIconActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
