/*
 * Connects DoneActivity to its layout. The hint, inset and ledBtn fields are filled from the
 * source view, and both the LED text and the Done button call the activity's onClick(View) through
 * debounced listeners. unbind clears the three fields and both listeners, and it may run only
 * once.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class DoneActivity_ViewBinding implements Unbinder {
  private DoneActivity target;

  private View ledView;

  private View doneView;

  @UiThread
  public DoneActivity_ViewBinding(final DoneActivity target, View source) {
    this.target = target;

    View view;
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.inset = Utils.findRequiredViewAsType(source, R.id.inset, "field 'inset'", ImageView.class);
    // The LED view is looked up once and used both as the ledBtn field and as a click source.
    view = Utils.findRequiredView(source, R.id.tv_led, "field 'ledBtn' and method 'onClick'");
    target.ledBtn = Utils.castView(view, R.id.tv_led, "field 'ledBtn'", TextView.class);
    ledView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_done, "method 'onClick'");
    doneView = view;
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
    DoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the rest of the cleanup means a repeated unbind fails at the check
    // above.
    this.target = null;

    target.hint = null;
    target.inset = null;
    target.ledBtn = null;

    // Both listeners are removed so that neither view keeps a reference to the released activity.
    ledView.setOnClickListener(null);
    ledView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
