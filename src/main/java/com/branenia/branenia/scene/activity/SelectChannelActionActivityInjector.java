/*
 * Used during injection to reach SelectChannelActionActivity's package-visible fields. Each method
 * is one assignment with no null check, so the last call wins.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneChannelAdapter;

/**
 * Sets the activity's viewModelFactory and adapter fields.
 */
public final class SelectChannelActionActivityInjector {
  public static void injectViewModelFactory(SelectChannelActionActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAdapter(SelectChannelActionActivity instance,
      SceneChannelAdapter adapter) {
    instance.adapter = adapter;
  }
}
