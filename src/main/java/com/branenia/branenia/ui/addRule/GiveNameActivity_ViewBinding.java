/*
 * Binds the name field, the OK button and the subtitle of a GiveNameActivity from its root view,
 * and routes OK taps to the activity's onClick. The OK button is looked up once and used as both a
 * field and a click target. unbind clears the three fields and the listener, and throws if it is
 * called again.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class GiveNameActivity_ViewBinding implements Unbinder {
  private GiveNameActivity target;

  private View okView;

  @UiThread
  public GiveNameActivity_ViewBinding(final GiveNameActivity target, View source) {
    this.target = target;

    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", TextInputEditText.class);
    // The message names both the field and the method, so a missing button reports both
    // dependencies.
    view = Utils.findRequiredView(source, R.id.bt_ok, "field 'btOk' and method 'onClick'");
    target.btOk = Utils.castView(view, R.id.bt_ok, "field 'btOk'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.tvSub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'tvSub'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiveNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.btOk = null;
    target.tvSub = null;

    // The listener is removed through okView because target.btOk has already been nulled just
    // above.
    okView.setOnClickListener(null);
    okView = null;
  }
}
