/*
 * Connects SetWifiFailNoNetActivity to its layout. For each of retry, settings and exit it finds
 * the view, stores it in the activity's field cast to its type, and sends its clicks to onClick.
 * unbind clears the fields and listeners, and it may run only once.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class SetWifiFailNoNetActivity_ViewBinding implements Unbinder {
  private SetWifiFailNoNetActivity target;

  private View viewRetry;

  private View viewSet;

  private View viewExit;

  @UiThread
  public SetWifiFailNoNetActivity_ViewBinding(final SetWifiFailNoNetActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding. The description string names both
    // uses, so a missing id reports each of them.
    view = Utils.findRequiredView(source, R.id.bt_retry, "field 'btRetry' and method 'onClick'");
    // castView fails if the view with this id is not a Button.
    target.btRetry = Utils.castView(view, R.id.bt_retry, "field 'btRetry'", Button.class);
    viewRetry = view;
    // Debounced, so a click arriving before the previous one has been handled is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_set, "field 'btSet' and method 'onClick'");
    target.btSet = Utils.castView(view, R.id.bt_set, "field 'btSet'", Button.class);
    viewSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'tvExit' and method 'onClick'");
    target.tvExit = Utils.castView(view, R.id.tv_exit, "field 'tvExit'", TextView.class);
    viewExit = view;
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
    SetWifiFailNoNetActivity target = this.target;
    // Throws on a second call, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btRetry = null;
    target.btSet = null;
    target.tvExit = null;

    // Listeners are detached so that the views no longer reference the activity.
    viewRetry.setOnClickListener(null);
    viewRetry = null;
    viewSet.setOnClickListener(null);
    viewSet = null;
    viewExit.setOnClickListener(null);
    viewExit = null;
  }
}
