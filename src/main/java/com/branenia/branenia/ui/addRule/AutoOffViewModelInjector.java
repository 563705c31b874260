/*
 * Gives an AutoOffViewModel its DeviceManager by assigning the view model's deviceManager field
 * directly.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;

public final class AutoOffViewModelInjector {

  public static void setDataRepository(AutoOffViewModel viewModel, DeviceManager deviceManager) {
    viewModel.deviceManager = deviceManager;
  }
}
