/*
 * Gives a ScheduleTimeViewModel its DeviceManager by assigning the view model's repository field
 * directly.
 */
package com.branenia.branenia.ui.addRule;

import com.branenia.data.devices.DeviceManager;

public final class ScheduleTimeViewModelInjector {

  public static void setDataRepository(ScheduleTimeViewModel viewModel, DeviceManager repository) {
    viewModel.repository = repository;
  }
}
