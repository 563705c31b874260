/*
 * Attaches NoWifiActivity's onClick to the restart, setup and troubleshooting views through
 * debouncing listeners; no activity fields are bound. The constructor keeps each view so that
 * unbind can detach its listener. unbind clears the target first, so a second call throws
 * IllegalStateException.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class NoWifiActivity_ViewBinding implements Unbinder {
  private NoWifiActivity target;

  private View btRestartView;

  private View tvSetupView;

  private View btTroubleView;

  @UiThread
  public NoWifiActivity_ViewBinding(final NoWifiActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_restart, "method 'onClick'");
    btRestartView = view;
    // All three views share one handler, and onClick tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setup, "method 'onClick'");
    tvSetupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_trouble, "method 'onClick'");
    btTroubleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching each listener drops the view's reference to the activity.
    btRestartView.setOnClickListener(null);
    btRestartView = null;
    tvSetupView.setOnClickListener(null);
    tvSetupView = null;
    btTroubleView.setOnClickListener(null);
    btTroubleView = null;
  }
}
