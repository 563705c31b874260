/*
 * Binds the Save button, minute picker, day choice and hint text of ChangeOffTimeActivity, and
 * routes Save clicks to its onClick. unbind clears the fields and removes the listener.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.MinutesPicker;
import com.branenia.branenia.widget.MultipleChoice;

public class ChangeOffTimeActivity_ViewBinding implements Unbinder {
  private ChangeOffTimeActivity target;

  /**
   * Keeps the Save button so that unbind can remove its click listener.
   */
  private View view2131296317;

  @UiThread
  public ChangeOffTimeActivity_ViewBinding(final ChangeOffTimeActivity target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if the layout has no bt_next.
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    view2131296317 = view;
    // The debouncing listener drops clicks that come too fast after the previous one, so a double
    // tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.picker = Utils.findRequiredViewAsType(source, R.id.minutePicker, "field 'picker'", MinutesPicker.class);
    target.dayChoice = Utils.findRequiredViewAsType(source, R.id.mc_day, "field 'dayChoice'", MultipleChoice.class);
    target.sub = Utils.findRequiredViewAsType(source, R.id.hint, "field 'sub'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeOffTimeActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btNext = null;
    target.picker = null;
    target.dayChoice = null;
    target.sub = null;

    // Without this, a click after unbinding would still call onClick on the released activity.
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
  }
}
