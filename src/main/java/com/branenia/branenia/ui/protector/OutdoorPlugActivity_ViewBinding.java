/*
 * Binds the activity's image and RecyclerView fields by id in the constructor, failing if either
 * view is missing or has the wrong type. unbind nulls both fields and the stored target, so unbind
 * works once and a second call throws the IllegalStateException.
 */
package com.branenia.branenia.ui.protector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class OutdoorPlugActivity_ViewBinding implements Unbinder {
  private OutdoorPlugActivity target;

  @UiThread
  public OutdoorPlugActivity_ViewBinding(OutdoorPlugActivity target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'image'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutdoorPlugActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.recyclerView = null;
  }
}
