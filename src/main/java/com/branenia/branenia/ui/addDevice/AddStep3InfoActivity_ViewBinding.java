/*
 * Binds AddStep3InfoActivity's image and content text and sends clicks on its next button to the
 * activity's onClick; unbind clears the fields and detaches that listener.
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

public class AddStep3InfoActivity_ViewBinding implements Unbinder {
  private AddStep3InfoActivity target;

  private View nextView;

  @UiThread
  public AddStep3InfoActivity_ViewBinding(final AddStep3InfoActivity target, View source) {
    this.target = target;

    target.ivAnim = Utils.findRequiredViewAsType(source, R.id.iv_anim, "field 'ivAnim'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    View view;
    // The next button has no field in the activity, so the view is kept only here, for detaching
    // its listener in unbind.
    view = Utils.findRequiredView(source, R.id.bt_next, "method 'onClick'");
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
    AddStep3InfoActivity target = this.target;
    // Throws on a second call, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnim = null;
    target.content = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
