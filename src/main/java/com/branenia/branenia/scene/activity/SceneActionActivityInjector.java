/*
 * Lets injection code fill SceneActionActivity's package-visible fields from outside the class.
 * Each method is one assignment that replaces whatever value the field held, with no null check.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneActionAdapter;

/**
 * Sets viewModelFactory and the sceneActionAdapter field.
 */
public final class SceneActionActivityInjector {
  public static void injectViewModelFactory(SceneActionActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectSceneActionAdapter(SceneActionActivity instance,
      SceneActionAdapter sceneActionAdapter) {
    instance.sceneActionAdapter = sceneActionAdapter;
  }
}
