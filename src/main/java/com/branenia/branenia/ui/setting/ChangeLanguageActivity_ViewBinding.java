/*
 * Butter Knife binding for ChangeLanguageActivity. It looks up the required RecyclerView in the
 * source view, stores it in the activity's recyclerView field, and clears that field on unbind.
 */
package com.branenia.branenia.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ChangeLanguageActivity_ViewBinding implements Unbinder {
  private ChangeLanguageActivity target;

  @UiThread
  public ChangeLanguageActivity_ViewBinding(ChangeLanguageActivity target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type makes this lookup throw, and the message names
    // the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeLanguageActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
