/*
 * Connects ColorStudyActivity's recyclerView field to the view with id recyclerView inside the
 * root view it is given. unbind sets that field back to null.
 */
package com.branenia.branenia.ui.bulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ColorStudyActivity_ViewBinding implements Unbinder {
  private ColorStudyActivity target;

  @UiThread
  public ColorStudyActivity_ViewBinding(ColorStudyActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorStudyActivity target = this.target;
    // target is nulled before the field is cleared, so unbind works only once; a second call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
