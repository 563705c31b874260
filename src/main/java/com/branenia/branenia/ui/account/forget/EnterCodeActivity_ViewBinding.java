/*
 * Fills EnterCodeActivity's code input, submit button and resend link from the source view, and
 * clears them again on unbind. Each lookup also checks the view's type, and a missing id or wrong
 * type makes the constructor throw. unbind can run only once; a second call throws because target
 * is already null.
 */
package com.branenia.branenia.ui.account.forget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.InputView;

public class EnterCodeActivity_ViewBinding implements Unbinder {
  private EnterCodeActivity target;

  @UiThread
  public EnterCodeActivity_ViewBinding(EnterCodeActivity target, View source) {
    this.target = target;

    target.inputView = Utils.findRequiredViewAsType(source, R.id.input, "field 'inputView'", InputView.class);
    target.btRegister = Utils.findRequiredViewAsType(source, R.id.bt_register, "field 'btRegister'", Button.class);
    target.tvResend = Utils.findRequiredViewAsType(source, R.id.tv_resend, "field 'tvResend'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputView = null;
    target.btRegister = null;
    target.tvResend = null;
  }
}
