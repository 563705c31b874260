/*
 * Assigns MainActivity's three injected fields directly from static setters. The fields are
 * package-private, so this class can set them from the same package. AndroidInjection.inject in
 * beforeCreate fills them before initViews reads them.
 */
package com.branenia.branenia.ui.main;

import android.support.v4.app.Fragment;

import com.branenia.branenia.data.SceneRepository;
import com.branenia.version.VersionChecker;

import dagger.android.DispatchingAndroidInjector;

public final class MainActivityInjector {

  public static void setSceneRepository(MainActivity instance, SceneRepository sceneRepository) {
    instance.sceneRepository = sceneRepository;
  }

  public static void setVersionChecker(MainActivity instance, VersionChecker versionChecker) {
    instance.versionChecker = versionChecker;
  }

  public static void setFragmentInjector(MainActivity instance,
      DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }
}
