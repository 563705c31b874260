/*
 * Butter Knife view binding for PowerConsumptionActivity. The constructor fills the activity's
 * recyclerView from source, and findRequiredViewAsType fails if R.id.recyclerView is missing or is
 * not a RecyclerView. unbind() nulls the field and clears target, so a second call throws
 * IllegalStateException.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class PowerConsumptionActivity_ViewBinding implements Unbinder {
  private PowerConsumptionActivity target;

  @UiThread
  public PowerConsumptionActivity_ViewBinding(PowerConsumptionActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PowerConsumptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
