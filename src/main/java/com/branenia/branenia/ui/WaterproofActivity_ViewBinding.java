/*
 * Wires WaterproofActivity's inset image and its done button. The constructor looks up both views
 * under the given root and routes taps on the button to target.onClick through a debouncing
 * listener. unbind clears both references and detaches the listener.
 */
package com.branenia.branenia.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class WaterproofActivity_ViewBinding implements Unbinder {
  private WaterproofActivity target;

  /**
   * Kept so unbind can remove the click listener; without that, the button's listener would keep
   * holding the activity.
   */
  private View doneView;

  @UiThread
  public WaterproofActivity_ViewBinding(final WaterproofActivity target, View source) {
    this.target = target;

    View view;
    target.inset = Utils.findRequiredViewAsType(source, R.id.inset, "field 'inset'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_done, "method 'onClick'");
    doneView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap
    // reaches onClick once.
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
    WaterproofActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inset = null;

    doneView.setOnClickListener(null);
    doneView = null;
  }
}
