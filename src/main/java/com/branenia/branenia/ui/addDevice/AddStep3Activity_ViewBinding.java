/*
 * Binds AddStep3Activity's animation image, content text and LED text, and routes clicks on the
 * LED text and the auto button to the activity's onClick. The clickable views are kept so unbind
 * can detach their listeners.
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

public class AddStep3Activity_ViewBinding implements Unbinder {
  private AddStep3Activity target;

  private View ledView;
  private View autoView;

  @UiThread
  public AddStep3Activity_ViewBinding(final AddStep3Activity target, View source) {
    this.target = target;

    target.ivAnim = Utils.findRequiredViewAsType(source, R.id.iv_anim, "field 'ivAnim'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'content'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_led, "field 'led' and method 'onClick'");
    target.led = Utils.castView(view, R.id.tv_led, "field 'led'", TextView.class);
    ledView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The auto button is bound only for clicks; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.bt_auto, "method 'onClick'");
    autoView = view;
    // Both listeners call the same onClick, which switches on the view id.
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
    AddStep3Activity target = this.target;
    // Throws if the bindings were already cleared by an earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnim = null;
    target.content = null;
    target.led = null;

    // Listeners are removed after the fields are nulled, using the views stored here.
    ledView.setOnClickListener(null);
    ledView = null;
    autoView.setOnClickListener(null);
    autoView = null;
  }
}
