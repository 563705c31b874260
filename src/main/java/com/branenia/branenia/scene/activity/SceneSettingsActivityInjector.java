package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneSettingsAdapter;

/**
 * Sets the activity's adapter and viewModelFactory fields. The parameter named androidInjector
 * carries the SceneSettingsAdapter.
 */
public final class SceneSettingsActivityInjector {
  public static void injectAndroidInjector(SceneSettingsActivity instance,
      SceneSettingsAdapter androidInjector) {
    instance.adapter = androidInjector;
  }

  public static void injectViewModelFactory(SceneSettingsActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
