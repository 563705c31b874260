/*
 * Wires the schedule and auto-off rows of a ChoiceTypeActivity so that a tap on either passes the
 * tapped view to the activity's single onClick, which tells the rows apart by id. Only the two
 * listeners are bound and no activity fields are set. unbind removes both listeners and throws on
 * a second call.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ChoiceTypeActivity_ViewBinding implements Unbinder {
  private ChoiceTypeActivity target;

  private View scheduleView;

  private View autoView;

  @UiThread
  public ChoiceTypeActivity_ViewBinding(final ChoiceTypeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_schedule, "method 'onClick'");
    scheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v along is what lets the shared handler switch on the view id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_auto, "method 'onClick'");
    autoView = view;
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
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    scheduleView.setOnClickListener(null);
    scheduleView = null;
    autoView.setOnClickListener(null);
    autoView = null;
  }
}
