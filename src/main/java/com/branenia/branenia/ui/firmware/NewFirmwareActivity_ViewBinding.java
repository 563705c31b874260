/*
 * Connects the activity's annotated fields and its update-all click handler to views in a given
 * layout, and undoes that on unbind. The constructor looks up each required view, stores the
 * button so its listener can be removed later, and forwards button clicks through a debouncing
 * listener to the activity's onClick.
 */
package com.branenia.branenia.ui.firmware;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.UpgradingArrow;

public class NewFirmwareActivity_ViewBinding implements Unbinder {
  private NewFirmwareActivity activity;

  private View updateAllView;

  @UiThread
  public NewFirmwareActivity_ViewBinding(NewFirmwareActivity activity, View view) {
    this.activity = activity;

    View view1;
    activity.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view1 = Utils.findRequiredView(view, R.id.bt_next, "field 'updateAll' and method 'onClick'");
    activity.updateAll = Utils.castView(view1, R.id.bt_next, "field 'updateAll'", Button.class);
    updateAllView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
    activity.upgrading = Utils.findRequiredViewAsType(view, R.id.iv_upgrading, "field 'upgrading'", UpgradingArrow.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewFirmwareActivity activity = this.activity;
    // A second unbind call throws, because the first one clears the activity reference.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.recyclerView = null;
    activity.updateAll = null;
    activity.upgrading = null;

    updateAllView.setOnClickListener(null);
    updateAllView = null;
  }
}
