/*
 * Binds the recyclerView field of MSS510GangsActivity to R.id.recyclerView when constructed and
 * clears it in unbind. The lookup throws if the layout lacks that view. A second unbind throws
 * IllegalStateException because target is already null.
 */
package com.branenia.branenia.ui.wallswitch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class MSS510GangsActivity_ViewBinding implements Unbinder {
  private MSS510GangsActivity target;

  @UiThread
  public MSS510GangsActivity_ViewBinding(MSS510GangsActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MSS510GangsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
