/*
 * Assigns a supplied VersionChecker to a PersonFragment's appUpdater field for injection.
 */
package com.branenia.branenia.ui.main.person;

import com.branenia.version.VersionChecker;

public final class AppUpdaterInjector {
  public static void inject(PersonFragment instance, VersionChecker appUpdater) {
    instance.appUpdater = appUpdater;
  }
}
