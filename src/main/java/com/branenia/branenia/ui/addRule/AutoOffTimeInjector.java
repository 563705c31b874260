/*
 * Gives an AutoOffTimeActivity its view model factory by assigning the activity's viewModelFactory
 * field directly.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.ViewModelProvider;

public final class AutoOffTimeInjector {

  public static void injectFactory(AutoOffTimeActivity activity, ViewModelProvider.Factory viewModelFactory) {
    activity.viewModelFactory = viewModelFactory;
  }
}
