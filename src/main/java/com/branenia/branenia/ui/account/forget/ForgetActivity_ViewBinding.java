/*
 * Assigns ForgetActivity's email field, its surrounding input layout and the submit button from
 * the source view, checking each view's type, and nulls them in unbind. A missing id or mismatched
 * type makes the constructor throw. unbind clears target first, so a second call throws instead of
 * nulling the fields again.
 */
package com.branenia.branenia.ui.account.forget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ForgetActivity_ViewBinding implements Unbinder {
  private ForgetActivity target;

  @UiThread
  public ForgetActivity_ViewBinding(ForgetActivity target, View source) {
    this.target = target;

    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", TextInputEditText.class);
    target.inputTel = Utils.findRequiredViewAsType(source, R.id.input_tel, "field 'inputTel'", TextInputLayout.class);
    target.btRegister = Utils.findRequiredViewAsType(source, R.id.bt_register, "field 'btRegister'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTel = null;
    target.inputTel = null;
    target.btRegister = null;
  }
}
