/*
 * Wires SignInOrUpActivity's three clickable views to its onClick method and releases them again.
 * The constructor looks up the sign-in button, create-account button and logo in the source view.
 * It keeps each in a field and sets a debouncing listener that forwards the clicked view to
 * target.onClick. unbind clears the target, detaches all three listeners and drops the view
 * references; the held fields are what let it reach the same views later.
 */
package com.branenia.branenia.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class SignInOrUpActivity_ViewBinding implements Unbinder {
  private SignInOrUpActivity target;

  private View viewSignIn;

  private View viewCreateAccount;

  private View viewLogo;

  @UiThread
  public SignInOrUpActivity_ViewBinding(final SignInOrUpActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_sign_in, "method 'onClick'");
    viewSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_create_account, "method 'onClick'");
    viewCreateAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_logo, "method 'onClick'");
    viewLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewSignIn.setOnClickListener(null);
    viewSignIn = null;
    viewCreateAccount.setOnClickListener(null);
    viewCreateAccount = null;
    viewLogo.setOnClickListener(null);
    viewLogo = null;
  }
}
