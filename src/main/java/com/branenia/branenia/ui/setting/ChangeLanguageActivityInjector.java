package com.branenia.branenia.ui.setting;

import com.branenia.version.VersionChecker;

public final class ChangeLanguageActivityInjector {
  /**
   * Field injection helper. The injected VersionChecker goes to versionChecker, which must
   * stay non-private.
   */
  public static void injectVersionChecker(ChangeLanguageActivity instance, VersionChecker versionChecker) {
    instance.versionChecker = versionChecker;
  }
}
