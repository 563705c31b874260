/*
 * Binds JoinHomeWifiActivity's views by id and sends clicks on the Next button and the network row
 * to its onClick through debouncing listeners. The constructor fills the activity's fields and
 * keeps both clickable views. unbind nulls those fields and detaches both listeners, and it works
 * only once: a second call throws IllegalStateException.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class JoinHomeWifiActivity_ViewBinding implements Unbinder {
  private JoinHomeWifiActivity target;

  private View btNextView;

  private View llWifiView;

  @UiThread
  public JoinHomeWifiActivity_ViewBinding(final JoinHomeWifiActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the layout lacks the id or the
    // view has the wrong type.
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifiName, "field 'tvWifiName'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_err, "field 'tvError'", TextView.class);
    target.etPassWd = Utils.findRequiredViewAsType(source, R.id.et_passWd, "field 'etPassWd'", EditText.class);
    // Next is both a field and a click target, so it is found once, cast to Button and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    btNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cbEye = Utils.findRequiredViewAsType(source, R.id.cb_passWd, "field 'cbEye'", CheckBox.class);
    // The network row is only a click target and has no field on the activity.
    view = Utils.findRequiredView(source, R.id.ll_wifi, "method 'onClick'");
    llWifiView = view;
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
    JoinHomeWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any repeat call fails at the check above.
    this.target = null;

    target.tvWifiName = null;
    target.tvEmpty = null;
    target.tvError = null;
    target.etPassWd = null;
    target.btNext = null;
    target.cbEye = null;

    // Listeners are removed from the kept views, so the views no longer hold a reference to the
    // activity.
    btNextView.setOnClickListener(null);
    btNextView = null;
    llWifiView.setOnClickListener(null);
    llWifiView = null;
  }
}
