/*
 * Binds CheckRouterActivity's retry and more buttons to its onClick(View) through debounced
 * listeners. No fields on the activity are set, so this binding only keeps the two views so that
 * unbind can clear their listeners. Calling unbind a second time throws IllegalStateException,
 * because target is nulled on the first call.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class CheckRouterActivity_ViewBinding implements Unbinder {
  private CheckRouterActivity target;

  private View retryView;

  private View moreView;

  @UiThread
  public CheckRouterActivity_ViewBinding(final CheckRouterActivity target, View source) {
    this.target = target;

    View view;
    // One handler serves both views; the activity's onClick tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.bt_retry, "method 'onClick'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onClick'");
    moreView = view;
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
    CheckRouterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listeners stops clicks from reaching an activity that is being torn down.
    retryView.setOnClickListener(null);
    retryView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
