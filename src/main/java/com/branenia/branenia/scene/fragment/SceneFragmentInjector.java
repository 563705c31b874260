/*
 * Plain assignments into SceneFragment's package-visible viewModelFactory and adapter fields, both
 * of which initViews reads without null checks.
 */
package com.branenia.branenia.scene.fragment;

import android.arch.lifecycle.ViewModelProvider;

import com.branenia.branenia.scene.adapter.SceneItemAdapter;

public final class SceneFragmentInjector {
  public static void injectViewModelFactory(SceneFragment instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAdapter(SceneFragment instance, SceneItemAdapter adapter) {
    instance.adapter = adapter;
  }
}
