/*
 * Binds HeadDeviceActivity's grid, Next button and subtitle from the given root view. Next clicks
 * go through a DebouncingOnClickListener to target.onClick(). The constructor requires all three
 * views to exist, and unbind nulls the fields and detaches the listener.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class HeadDeviceActivity_ViewBinding implements Unbinder {
  private HeadDeviceActivity target;

  private View btNextView;

  @UiThread
  public HeadDeviceActivity_ViewBinding(final HeadDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.mRvHead = Utils.findRequiredViewAsType(source, R.id.rv_head, "field 'mRvHead'", RecyclerView.class);
    // The Next view is kept in btNextView so that unbind can remove its click listener afterwards.
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    btNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.tvSub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'tvSub'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeadDeviceActivity target = this.target;
    // Unbinding twice throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvHead = null;
    target.btNext = null;
    target.tvSub = null;

    btNextView.setOnClickListener(null);
    btNextView = null;
  }
}
