package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneIconAdapter;

/**
 * Sets the activity's adapter and its viewModelFactory. Both are plain field writes.
 */
public final class ChangeSceneIconActivityInjector {
  public static void injectAdapter(ChangeSceneIconActivity instance,
      SceneIconAdapter adapter) {
    instance.adapter = adapter;
  }

  public static void injectViewModelFactory(ChangeSceneIconActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
