/*
 * Binds AddStep1Activity's recycler view and hint text view from the given root view, and clears
 * both fields on unbind.
 */
package com.branenia.branenia.ui.addDevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class AddStep1Activity_ViewBinding implements Unbinder {
  private AddStep1Activity target;

  @UiThread
  public AddStep1Activity_ViewBinding(AddStep1Activity target, View source) {
    this.target = target;

    // The lookup throws if the view with this id is missing or of another type, naming the field
    // in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddStep1Activity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.hint = null;
  }
}
