/*
 * Adapts ColorTemperatureSlider callbacks to SceneActionViewModel. Each change is forwarded as is,
 * temperature and progress together, to the view model's onTemperatureChanged.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.branenia.widget.ColorTemperatureSlider;

final class ColorTemperatureListener implements ColorTemperatureSlider.OnColorTemperatureChangeListener {
  private final SceneActionViewModel viewModel;

  private ColorTemperatureListener(SceneActionViewModel viewModel) {
    this.viewModel = viewModel;
  }

  /**
   * Only way to get an instance, because the constructor is private.
   */
  static ColorTemperatureSlider.OnColorTemperatureChangeListener create(SceneActionViewModel viewModel) {
    return new ColorTemperatureListener(viewModel);
  }

  @Override
  public void onTemperatureChanged(float temperature, int progress) {
     viewModel.onTemperatureChanged(temperature, progress);
  }
}
