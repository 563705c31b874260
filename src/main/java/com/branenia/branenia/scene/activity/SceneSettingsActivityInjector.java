/*
 * Writes injected values into SceneSettingsActivity's package-visible fields. Each method is a
 * single assignment with no null check.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneSettingsAdapter;

/**
 * Sets the activity's adapter and viewModelFactory fields.
 */
public final class SceneSettingsActivityInjector {
  public static void injectAdapter(SceneSettingsActivity instance,
      SceneSettingsAdapter adapter) {
    instance.adapter = adapter;
  }

  /**
   * A later call replaces the earlier factory.
   */
  public static void injectViewModelFactory(SceneSettingsActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
