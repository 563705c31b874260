/*
 * Wires the OK and Later buttons of the location screen to LocationActivity.onClick through
 * debouncing click listeners. Both views are kept in fields so that unbind can remove their
 * listeners and drop the activity reference.
 */
package com.branenia.branenia.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class LocationActivity_ViewBinding implements Unbinder {
  private LocationActivity target;

  private View view2131296319;

  private View view2131296315;

  @UiThread
  public LocationActivity_ViewBinding(final LocationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no such view, so a missing button fails at bind
    // time rather than later on a click.
    view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onClick'");
    view2131296319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_later, "method 'onClick'");
    view2131296315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners breaks the link from each view back to the activity.
    view2131296319.setOnClickListener(null);
    view2131296319 = null;
    view2131296315.setOnClickListener(null);
    view2131296315 = null;
  }
}
