/*
 * Passes each ProgressCircle progress value straight to SceneActionViewModel.onLuminanceChanged,
 * so the view model receives luminance as the raw progress integer.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.branenia.widget.ProgressCircle;

final class SceneActionProgressListener implements ProgressCircle.OnProgressChangeListener {
  private final SceneActionViewModel viewModel;

  private SceneActionProgressListener(SceneActionViewModel viewModel) {
    this.viewModel = viewModel;
  }

  /**
   * Static factory; the private constructor leaves this as the only way to get an instance.
   */
  static ProgressCircle.OnProgressChangeListener create(
      SceneActionViewModel viewModel) {
    return new SceneActionProgressListener(viewModel);
  }

  @Override
  public void onProgressChanged(int progress) {
     viewModel.onLuminanceChanged(progress);
  }
}
