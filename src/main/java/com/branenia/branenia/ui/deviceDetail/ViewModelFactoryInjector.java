/*
 * Writes the given ViewModelProvider.Factory straight into the activity's viewModelFactory field,
 * with no checks on either argument.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.arch.lifecycle.ViewModelProvider;

public final class ViewModelFactoryInjector {
  public static void injectViewModelFactory(NewPowerConsumptionActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
