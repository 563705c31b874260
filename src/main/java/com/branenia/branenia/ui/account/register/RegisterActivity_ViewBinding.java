/*
 * Connects RegisterActivity's annotated fields to the views in its layout and clears them again on
 * unbind; it attaches no listeners, so unbind has only fields to reset.
 */
package com.branenia.branenia.ui.account.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Each lookup throws with the field's name if the id is missing from the layout or the view
    // has another type.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", TextInputEditText.class);
    target.inputTel = Utils.findRequiredViewAsType(source, R.id.input_tel, "field 'inputTel'", TextInputLayout.class);
    target.btRegister = Utils.findRequiredViewAsType(source, R.id.bt_register, "field 'btRegister'", Button.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", TextInputEditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", TextInputLayout.class);
    target.cbEye = Utils.findRequiredViewAsType(source, R.id.cb_passWd, "field 'cbEye'", CheckBox.class);
    target.term = Utils.findRequiredViewAsType(source, R.id.tv_term, "field 'term'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.inputTel = null;
    target.btRegister = null;
    target.etPassword = null;
    target.inputPassword = null;
    target.cbEye = null;
    target.term = null;
  }
}
