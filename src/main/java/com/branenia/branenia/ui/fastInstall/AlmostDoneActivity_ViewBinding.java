/*
 * Butter Knife binding for AlmostDoneActivity. The constructor fills hint, circular and inset from
 * source and fails if any id is missing or has the wrong type. unbind() nulls all three and clears
 * target, so only the first call succeeds and a second one throws IllegalStateException.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class AlmostDoneActivity_ViewBinding implements Unbinder {
  private AlmostDoneActivity target;

  @UiThread
  public AlmostDoneActivity_ViewBinding(AlmostDoneActivity target, View source) {
    this.target = target;

    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.circular = Utils.findRequiredViewAsType(source, R.id.circular, "field 'circular'", ImageView.class);
    target.inset = Utils.findRequiredViewAsType(source, R.id.inset, "field 'inset'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlmostDoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hint = null;
    target.circular = null;
    target.inset = null;
  }
}
