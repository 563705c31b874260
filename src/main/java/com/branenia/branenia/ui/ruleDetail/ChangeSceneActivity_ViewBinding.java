/*
 * Binds the scene list and save button of ChangeSceneActivity to its fields, and clears them in
 * unbind.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ChangeSceneActivity_ViewBinding implements Unbinder {
  private ChangeSceneActivity target;

  @UiThread
  public ChangeSceneActivity_ViewBinding(ChangeSceneActivity target, View source) {
    this.target = target;

    // The "required" lookups fail if the layout lacks these ids.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'recyclerView'", RecyclerView.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.bt_save, "field 'btnSave'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeSceneActivity target = this.target;
    // Each binding can be cleared once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnSave = null;
  }
}
