/*
 * Wires a CheckMoreActivity to its layout. The constructor fills the inset image field from the
 * given source view and sends clicks on the restart and exit controls to the same onClick(View)
 * through debounced listeners. The two view fields exist only so that unbind can detach those
 * listeners later. unbind may be called only once, because it clears target before releasing
 * anything.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class CheckMoreActivity_ViewBinding implements Unbinder {
  private CheckMoreActivity target;

  private View restartView;

  private View exitView;

  @UiThread
  public CheckMoreActivity_ViewBinding(final CheckMoreActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw if the id is missing from the layout or the view has
    // the wrong type, so a layout change fails here rather than later in the activity.
    target.inset = Utils.findRequiredViewAsType(source, R.id.inset, "field 'inset'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_restart, "method 'onClick'");
    restartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "method 'onClick'");
    exitView = view;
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
    CheckMoreActivity target = this.target;
    // Because target is nulled straight after this check, a second unbind call throws instead of
    // touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inset = null;

    restartView.setOnClickListener(null);
    restartView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
