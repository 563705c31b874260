/*
 * Binds the device list and save button of ChangeDeviceActivity to its fields, and clears them
 * again in unbind.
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

public class ChangeDeviceActivity_ViewBinding implements Unbinder {
  private ChangeDeviceActivity target;

  @UiThread
  public ChangeDeviceActivity_ViewBinding(ChangeDeviceActivity target, View source) {
    this.target = target;

    // The "required" lookups fail if the layout lacks these ids.
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.bt_save, "field 'btnSave'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeDeviceActivity target = this.target;
    // Each binding can be cleared once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevice = null;
    target.btnSave = null;
  }
}
