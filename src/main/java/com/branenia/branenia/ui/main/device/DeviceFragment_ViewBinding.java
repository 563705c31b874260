/*
 * Binds the fragment's list and refresh layout from the inflated view and clears them again on
 * unbind. Both views are required, so a missing id or a wrong type fails at bind time.
 */
package com.branenia.branenia.ui.main.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.ScrollChildSwipeRefreshLayout;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  @UiThread
  public DeviceFragment_ViewBinding(DeviceFragment target, View source) {
    this.target = target;

    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
    target.swlDevice = Utils.findRequiredViewAsType(source, R.id.srl_device, "field 'swlDevice'", ScrollChildSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceFragment target = this.target;
    // unbind may run only once; a second call throws, because the target reference is dropped
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what makes the posted null check in setRefreshing necessary.
    target.rvDevice = null;
    target.swlDevice = null;
  }
}
