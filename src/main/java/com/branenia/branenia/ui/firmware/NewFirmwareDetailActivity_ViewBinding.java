/*
 * Connects NewFirmwareDetailActivity's view fields to the views in a given root and sends taps on
 * bt_next to its onClick through a debouncing listener. unbind clears those fields and the
 * listener. It may run only once, because a second call throws.
 */
package com.branenia.branenia.ui.firmware;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.UpgradingArrow;

public class NewFirmwareDetailActivity_ViewBinding implements Unbinder {
  private NewFirmwareDetailActivity target;

  private View updateAllView;

  @UiThread
  public NewFirmwareDetailActivity_ViewBinding(NewFirmwareDetailActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    View view;
    // The view must be present; if it is missing, this description is used in the error that is
    // thrown.
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'updateAll' and method 'onClick'");
    target.updateAll = Utils.castView(view, R.id.bt_next, "field 'updateAll'", Button.class);
    updateAllView = view;
    // The debouncing listener drops rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.upgrading = Utils.findRequiredViewAsType(source, R.id.iv_upgrading, "field 'upgrading'", UpgradingArrow.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewFirmwareDetailActivity target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.updateAll = null;
    target.upgrading = null;

    // Removing the listener stops the button from keeping a reference to the activity after
    // unbind.
    updateAllView.setOnClickListener(null);
    updateAllView = null;
  }
}
