/*
 * Binds SelectChannelActivity's recyclerView field to the R.id.recyclerView view and clears it
 * again on unbind.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class SelectChannelActivity_ViewBinding implements Unbinder {
  private SelectChannelActivity target;

  @UiThread
  public SelectChannelActivity_ViewBinding(SelectChannelActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView,
        "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectChannelActivity target = this.target;
    // A second unbind throws, because the target is cleared after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
