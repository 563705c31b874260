/*
 * Connects ChangeStatusActivity to its layout. It looks up the three views the activity reads, and
 * points the two option rows and the save button at the activity's single onClick, which tells
 * them apart by view id. unbind undoes this and may run only once.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ChangeStatusActivity_ViewBinding implements Unbinder {
  private ChangeStatusActivity activity;

  private View llOnView;
  private View llOffView;
  private View btSaveView;

  @UiThread
  public ChangeStatusActivity_ViewBinding(ChangeStatusActivity activity, View source) {
    this.activity = activity;
    // findRequiredViewAsType throws if the id is missing from the layout or has another type, so a
    // layout change shows up as soon as the screen binds.
    activity.ivOff = Utils.findRequiredViewAsType(source,R.id.iv_off,"field 'ivOff'",ImageView.class);
    activity.ivOn = Utils.findRequiredViewAsType(source,R.id.iv_on,"field 'ivOn'",ImageView.class);
    activity.sub = Utils.findRequiredViewAsType(source,R.id.tv_status_sub,"field 'sub'",TextView.class);
    View view;
    view = Utils.findRequiredView(source,R.id.ll_on,"method 'onClick'");
    llOnView = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a double
    // tap on save sends a single update.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,R.id.ll_off,"method 'onClick'");
    llOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,R.id.bt_save,"method 'onClick'");
    btSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeStatusActivity activity = this.activity;
    // A second unbind throws, because the first call clears the activity reference to mark the
    // bindings as released.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.ivOff = null;
    activity.ivOn = null;
    activity.sub = null;
    llOnView.setOnClickListener(null);
    llOnView = null;
    llOffView.setOnClickListener(null);
    llOffView = null;
    btSaveView.setOnClickListener(null);
    btSaveView = null;
  }
}
