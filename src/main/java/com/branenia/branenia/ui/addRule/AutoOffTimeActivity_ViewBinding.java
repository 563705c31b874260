/*
 * Binds the next button, the day chooser, the minute picker and the hint of an AutoOffTimeActivity
 * from its root view. It also routes taps on the next button to the activity's onClick. The next
 * button serves as both a field and a click target, so it is looked up once and then cast for the
 * field. unbind clears the four fields and the listener, and throws if it is called a second time.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.MultipleChoice;
import com.branenia.widget.WheelMinutesPicker;

public class AutoOffTimeActivity_ViewBinding implements Unbinder {
  private AutoOffTimeActivity target;

  private View nextView;

  @UiThread
  public AutoOffTimeActivity_ViewBinding(final AutoOffTimeActivity target, View source) {
    this.target = target;

    View view;
    // The message names both the field and the method, so a missing view reports everything that
    // depends on it.
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    // Kept apart from target.btNext because unbind nulls that field before it detaches the
    // listener through this reference.
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.dayChoice = Utils.findRequiredViewAsType(source, R.id.mc_day, "field 'dayChoice'", MultipleChoice.class);
    target.picker = Utils.findRequiredViewAsType(source, R.id.minutePicker, "field 'picker'", WheelMinutesPicker.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoOffTimeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btNext = null;
    target.dayChoice = null;
    target.picker = null;
    target.hint = null;

    // The listener is removed through the stored view, since the activity's field is already null
    // at this point.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
