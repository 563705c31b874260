/*
 * Wires SetWifiFailActivity to its layout. The constructor looks up the six hint TextViews and the
 * restart and exit views, and routes both clicks to the activity's onClick; unbind undoes all of
 * it. It needs the inflated layout as source, and it may be unbound only once.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class SetWifiFailActivity_ViewBinding implements Unbinder {
  private SetWifiFailActivity target;

  private View viewRestart;

  private View viewExit;

  @UiThread
  public SetWifiFailActivity_ViewBinding(final SetWifiFailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at once if the id is missing or the view is not a TextView,
    // naming the field in its message.
    target.fail1 = Utils.findRequiredViewAsType(source, R.id.setFail1, "field 'fail1'", TextView.class);
    target.fail2 = Utils.findRequiredViewAsType(source, R.id.setFail2, "field 'fail2'", TextView.class);
    target.fail3 = Utils.findRequiredViewAsType(source, R.id.setFail3, "field 'fail3'", TextView.class);
    target.fail4 = Utils.findRequiredViewAsType(source, R.id.setFail4, "field 'fail4'", TextView.class);
    target.fail5 = Utils.findRequiredViewAsType(source, R.id.setFail5, "field 'fail5'", TextView.class);
    target.fail6 = Utils.findRequiredViewAsType(source, R.id.setFail6, "field 'fail6'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_restart, "method 'onClick'");
    // The clickable views are kept so that unbind can detach their listeners later.
    viewRestart = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap cannot start two retries.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "method 'onClick'");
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
    SetWifiFailActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fail1 = null;
    target.fail2 = null;
    target.fail3 = null;
    target.fail4 = null;
    target.fail5 = null;
    target.fail6 = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // classes.
    viewRestart.setOnClickListener(null);
    viewRestart = null;
    viewExit.setOnClickListener(null);
    viewExit = null;
  }
}
