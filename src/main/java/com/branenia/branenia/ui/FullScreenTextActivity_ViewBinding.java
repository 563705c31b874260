/*
 * Binds FullScreenTextActivity's tvContent to the R.id.tv_content view under a given root and
 * clears that reference on unbind. The constructor throws if the view is absent or is not a
 * TextView. unbind may run only once, because target is nulled on the first call and a second call
 * throws IllegalStateException.
 */
package com.branenia.branenia.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class FullScreenTextActivity_ViewBinding implements Unbinder {
  private FullScreenTextActivity target;

  @UiThread
  public FullScreenTextActivity_ViewBinding(FullScreenTextActivity target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullScreenTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
  }
}
