/*
 * Binds ProtectorSettingActivity's recycler view from a source view with a ButterKnife required
 * lookup and clears it in unbind. unbind drops the target, so a second call throws
 * IllegalStateException.
 */
package com.branenia.branenia.ui.protector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ProtectorSettingActivity_ViewBinding implements Unbinder {
  private ProtectorSettingActivity target;

  @UiThread
  public ProtectorSettingActivity_ViewBinding(ProtectorSettingActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProtectorSettingActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
