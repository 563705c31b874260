/*
 * Binds ConnectErrorActivity's hint and icon fields and routes clicks on both buttons to its
 * single onClick, which then switches on the view id. The button views are kept only so unbind can
 * detach their listeners. DebouncingOnClickListener collapses rapid repeated clicks into one, so a
 * double tap on retry does not launch two screens.
 */
package com.branenia.branenia.ui.addDevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

import me.grantland.widget.AutofitTextView;

public class ConnectErrorActivity_ViewBinding implements Unbinder {
  private ConnectErrorActivity target;

  private View retryView;

  private View troubleView;

  @UiThread
  public ConnectErrorActivity_ViewBinding(final ConnectErrorActivity target, View source) {
    this.target = target;

    View view;
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", AutofitTextView.class);
    target.inset = Utils.findRequiredViewAsType(source, R.id.inset, "field 'inset'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_retry, "method 'onClick'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_trouble, "method 'onClick'");
    troubleView = view;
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
    ConnectErrorActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hint = null;
    target.inset = null;

    // Removing the listeners drops their references to the activity, so the views no longer call
    // into it.
    retryView.setOnClickListener(null);
    retryView = null;
    troubleView.setOnClickListener(null);
    troubleView = null;
  }
}
