/*
 * Turns a click on whatever view it is attached to into SceneActionViewModel.onColorClick, and
 * passes the clicked view along.
 */
package com.branenia.branenia.scene.activity;

import android.view.View;

final class SceneActionClickListener implements View.OnClickListener {
  private final SceneActionViewModel viewModel;

  private SceneActionClickListener(SceneActionViewModel viewModel) {
    this.viewModel = viewModel;
  }

  /**
   * Sole entry point, since the constructor is private.
   */
  static View.OnClickListener create(SceneActionViewModel viewModel) {
    return new SceneActionClickListener(viewModel);
  }

  @Override
  public void onClick(View v) {
     viewModel.onColorClick(v);
  }
}
