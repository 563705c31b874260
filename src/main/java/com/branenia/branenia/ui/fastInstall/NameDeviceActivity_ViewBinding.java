/*
 * Binds NameDeviceActivity's name field, Next button and description text by id; no click
 * listeners are set here. unbind clears those three fields and works only once: a second call
 * finds the target already null and throws IllegalStateException.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class NameDeviceActivity_ViewBinding implements Unbinder {
  private NameDeviceActivity target;

  @UiThread
  public NameDeviceActivity_ViewBinding(NameDeviceActivity target, View source) {
    this.target = target;

    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.btNext = Utils.findRequiredViewAsType(source, R.id.bt_next, "field 'btNext'", Button.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NameDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeat call fail at the check above.
    this.target = null;

    target.etName = null;
    target.btNext = null;
    target.content = null;
  }
}
