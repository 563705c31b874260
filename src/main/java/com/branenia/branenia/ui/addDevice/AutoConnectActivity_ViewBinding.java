/*
 * Binds AutoConnectActivity's two ImageView fields from a root view and clears them again in
 * unbind. findRequiredViewAsType fails when an id is missing or has another view type. Unbind
 * works once; a second call throws IllegalStateException because target is already null.
 */
package com.branenia.branenia.ui.addDevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class AutoConnectActivity_ViewBinding implements Unbinder {
  private AutoConnectActivity target;

  @UiThread
  public AutoConnectActivity_ViewBinding(AutoConnectActivity target, View source) {
    this.target = target;

    target.circular = Utils.findRequiredViewAsType(source, R.id.circular, "field 'circular'", ImageView.class);
    target.inset = Utils.findRequiredViewAsType(source, R.id.inset, "field 'inset'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoConnectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circular = null;
    target.inset = null;
  }
}
