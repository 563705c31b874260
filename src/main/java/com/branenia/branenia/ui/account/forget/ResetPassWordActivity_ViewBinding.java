/*
 * Binds ResetPassWordActivity's change button, password field, its input layout and the
 * show-password checkbox from the source view, checking each type, and clears them on unbind. A
 * missing id or wrong type makes the constructor throw, so all four views must exist in the source
 * view. unbind nulls target before the fields, so calling it twice throws.
 */
package com.branenia.branenia.ui.account.forget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ResetPassWordActivity_ViewBinding implements Unbinder {
  private ResetPassWordActivity target;

  @UiThread
  public ResetPassWordActivity_ViewBinding(ResetPassWordActivity target, View source) {
    this.target = target;

    target.btChange = Utils.findRequiredViewAsType(source, R.id.bt_change, "field 'btChange'", Button.class);
    target.etPw = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPw'", EditText.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputLayout'", TextInputLayout.class);
    target.cbEye = Utils.findRequiredViewAsType(source, R.id.cb_passWd, "field 'cbEye'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPassWordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btChange = null;
    target.etPw = null;
    target.inputLayout = null;
    target.cbEye = null;
  }
}
