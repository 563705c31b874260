/*
 * Relays ProgressCircle progress changes to SceneActionViewModel, passing each progress value on
 * as a luminance change.
 */
package com.branenia.branenia.scene.activity;

import com.branenia.branenia.widget.ProgressCircle;

final class SceneActionCircleProgressListener implements ProgressCircle.OnProgressChangeListener {
  private final SceneActionViewModel viewModel;

  private SceneActionCircleProgressListener(SceneActionViewModel viewModel) {
    this.viewModel = viewModel;
  }

  /**
   * Static factory; because the constructor is private, this is the only way to create one.
   */
  static ProgressCircle.OnProgressChangeListener create(SceneActionViewModel viewModel) {
    return new SceneActionCircleProgressListener(viewModel);
  }

  @Override
  public void onProgressChanged(int progress) {
     viewModel.onLuminanceChanged(progress);
  }
}
