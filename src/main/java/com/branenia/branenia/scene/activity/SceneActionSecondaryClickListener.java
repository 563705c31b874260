/*
 * Forwards clicks to SceneActionViewModel.onTemperatureClick with the clicked view, where
 * SceneActionClickListener routes to onColorClick instead.
 */
package com.branenia.branenia.scene.activity;

import android.view.View;

final class SceneActionSecondaryClickListener implements View.OnClickListener {
  private final SceneActionViewModel viewModel;

  private SceneActionSecondaryClickListener(SceneActionViewModel viewModel) {
    this.viewModel = viewModel;
  }

  /**
   * Only way to construct one, since the constructor is private.
   */
  static View.OnClickListener create(SceneActionViewModel viewModel) {
    return new SceneActionSecondaryClickListener(viewModel);
  }

  @Override
  public void onClick(View v) {
     viewModel.onTemperatureClick(v);
  }
}
