/*
 * Looks up the six step title and content text views of a TroubleShootsActivity in the given root
 * view and assigns them to the activity's fields. It also wires the retry and exit views so that
 * taps call the activity's onClick and exit. The constructor does all binding at once, and unbind
 * reverses it by nulling the fields, detaching both click listeners and dropping the held views.
 * unbind may run only once per binding, because a second call finds the target already cleared and
 * throws.
 */
package com.branenia.branenia.ui.addDevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class TroubleShootsActivity_ViewBinding implements Unbinder {
  private TroubleShootsActivity target;

  /**
   * Held here only so unbind can remove the listener, since the retry view is not stored on the
   * activity.
   */
  private View retryView;

  private View exitView;

  @UiThread
  public TroubleShootsActivity_ViewBinding(final TroubleShootsActivity target, View source) {
    this.target = target;

    View view;
    target.step1Title = Utils.findRequiredViewAsType(source, R.id.step1Title, "field 'step1Title'", TextView.class);
    target.step1Content = Utils.findRequiredViewAsType(source, R.id.step1Content, "field 'step1Content'", TextView.class);
    target.step2Title = Utils.findRequiredViewAsType(source, R.id.step2Title, "field 'step2Title'", TextView.class);
    target.step2Content = Utils.findRequiredViewAsType(source, R.id.step2Content, "field 'step2Content'", TextView.class);
    target.step3Title = Utils.findRequiredViewAsType(source, R.id.step3Title, "field 'step3Title'", TextView.class);
    target.step3Content = Utils.findRequiredViewAsType(source, R.id.step3Content, "field 'step3Content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_retry, "method 'onClick'");
    retryView = view;
    // ButterKnife's debouncing base class forwards the first click to doClick and suppresses rapid
    // repeats, so a double tap does not run onClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "method 'exit'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TroubleShootsActivity target = this.target;
    // A null target marks a binding that was already unbound, so a second unbind throws instead of
    // touching views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.step1Title = null;
    target.step1Content = null;
    target.step2Title = null;
    target.step2Content = null;
    target.step3Title = null;
    target.step3Content = null;

    retryView.setOnClickListener(null);
    retryView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
