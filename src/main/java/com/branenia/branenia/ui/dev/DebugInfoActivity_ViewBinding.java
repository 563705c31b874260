/*
 * Connects the activity's recyclerView field to the view with the matching id when constructed,
 * and fails if that view is missing. unbind clears the field again.
 */
package com.branenia.branenia.ui.dev;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class DebugInfoActivity_ViewBinding implements Unbinder {
  private DebugInfoActivity target;

  @UiThread
  public DebugInfoActivity_ViewBinding(DebugInfoActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugInfoActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
