/*
 * Assigns the given view model factory straight into the activity's viewModelFactory field and
 * does nothing else.
 */
package com.branenia.branenia.ui.wallswitch;

import android.arch.lifecycle.ViewModelProvider;

public final class MSS510GangsActivityMembersInjector {
  public static void injectViewModelFactory(MSS510GangsActivity instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
