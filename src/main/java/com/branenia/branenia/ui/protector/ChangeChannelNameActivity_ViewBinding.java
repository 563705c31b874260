/*
 * Binds the activity's RecyclerView field by id in the constructor, failing if the view is missing
 * or of the wrong type. unbind nulls the field and the stored target, so a second call throws.
 */
package com.branenia.branenia.ui.protector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ChangeChannelNameActivity_ViewBinding implements Unbinder {
  private ChangeChannelNameActivity target;

  @UiThread
  public ChangeChannelNameActivity_ViewBinding(ChangeChannelNameActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeChannelNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
