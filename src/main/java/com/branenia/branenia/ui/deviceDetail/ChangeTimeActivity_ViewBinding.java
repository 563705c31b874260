/*
 * Attaches the activity's list, button and search field by id when constructed, and fails if any
 * of them is missing. It also routes clicks on the button to the activity's onClick. unbind
 * reverses this: it clears the three fields, detaches the click listener and forbids a second
 * call.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ChangeTimeActivity_ViewBinding implements Unbinder {
  private ChangeTimeActivity target;

  private View btNextView;

  @UiThread
  public ChangeTimeActivity_ViewBinding(final ChangeTimeActivity target, View source) {
    this.target = target;

    View view;
    target.rvTimezone = Utils.findRequiredViewAsType(source, R.id.rv_timezone, "field 'rvTimezone'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    // The button is kept separately from target.btNext so unbind can still detach the listener
    // after the target's fields are nulled.
    btNextView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeTimeActivity target = this.target;
    // target is nulled by the first call, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTimezone = null;
    target.btNext = null;
    target.etSearch = null;

    btNextView.setOnClickListener(null);
    btNextView = null;
  }
}
