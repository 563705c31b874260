/*
 * Connects AddStep2Activity's five view fields to the layout and routes clicks on the LED and next
 * buttons to the activity's single onClick, which tells them apart by view id. The button views
 * are also kept here so unbind can detach their listeners after clearing the activity's fields.
 */
package com.branenia.branenia.ui.addDevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class AddStep2Activity_ViewBinding implements Unbinder {
  private AddStep2Activity target;

  /**
   * Held separately from the activity fields because unbind nulls those first and still needs
   * these views to remove the listeners.
   */
  private View ledView;
  private View nextView;

  @UiThread
  public AddStep2Activity_ViewBinding(final AddStep2Activity target, View source) {
    this.target = target;

    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", TextView.class);
    View view;
    // The message names both the field and the method, so a missing view reports which binding
    // needs it.
    view = Utils.findRequiredView(source, R.id.tv_led, "field 'ledBtn' and method 'onClick'");
    target.ledBtn = Utils.castView(view, R.id.tv_led, "field 'ledBtn'", TextView.class);
    ledView = view;
    // Forwards to target.onClick; the activity's own ClickFilter check applies on top of this
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'nextBtn' and method 'onClick'");
    target.nextBtn = Utils.castView(view, R.id.bt_next, "field 'nextBtn'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddStep2Activity target = this.target;
    // Calling unbind twice throws, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hint = null;
    target.icon = null;
    target.note = null;
    target.ledBtn = null;
    target.nextBtn = null;

    // Listeners are removed so the buttons no longer reference the activity.
    ledView.setOnClickListener(null);
    ledView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
