/*
 * Connects RuleDetailActivity to its layout. It looks up every view field the activity uses and
 * routes the six tappable views to the activity's single onClick, which tells them apart by id. It
 * keeps its own reference to each clickable view so unbind can remove the listeners, and unbind
 * may run only once.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class RuleDetailActivity_ViewBinding implements Unbinder {
  private RuleDetailActivity activity;

  private View btDelView;
  private View llStatusView;
  private View llOutletView;
  private View llNameView;
  private View llDeviceView;
  private View llTimeView;

  @UiThread
  public RuleDetailActivity_ViewBinding(RuleDetailActivity activity, View source) {
    this.activity = activity;
    // Each required lookup throws if its id is missing from the layout or has a different type, so
    // layout and field changes are caught when the screen binds.
    activity.tvName = Utils.findRequiredViewAsType(source,R.id.tv_name,"field 'tvName'",TextView.class);
    activity.tvDevice = Utils.findRequiredViewAsType(source,R.id.tv_device,"field 'tvDevice'",TextView.class);
    activity.tvDeviceLabel = Utils.findRequiredViewAsType(source,R.id.tv_device_name_label,"field 'tvDeviceLabel'",TextView.class);
    activity.tvStatus = Utils.findRequiredViewAsType(source,R.id.tv_status,"field 'tvStatus'",TextView.class);
    activity.tvTime = Utils.findRequiredViewAsType(source,R.id.tv_time,"field 'tvTime'",TextView.class);
    View view;
    // bt_del is both a field and a click target, so one lookup serves both. The view is cast for
    // btDel and kept for the listener.
    view = Utils.findRequiredView(source,R.id.bt_del,"field 'btDel' and method 'onClick'");
    activity.btDel = Utils.castView(view,R.id.bt_del,"field 'btDel'",Button.class);
    btDelView = view;
    // The debouncing listener ignores a click that follows another in quick succession, so a fast
    // double tap on delete opens a single dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,R.id.ll_status,"field 'll_status' and method 'onClick'");
    activity.ll_status = Utils.castView(view,R.id.ll_status,"field 'll_status'",LinearLayout.class);
    llStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    // divStatus is looked up without a type cast because the activity declares it as a plain View.
    // ll_outlet below is handled the same way.
    activity.divStatus = Utils.findRequiredView(source,R.id.div_status,"field 'divStatus'");
    view = Utils.findRequiredView(source,R.id.ll_outlet,"field 'll_outlet' and method 'onClick'");
    activity.ll_outlet = view;
    llOutletView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.tvOutlet = Utils.findRequiredViewAsType(source,R.id.tv_outlet,"field 'tvOutlet'",TextView.class);
    // ll_name, ll_device and ll_time are only click targets and have no matching field on the
    // activity.
    view = Utils.findRequiredView(source,R.id.ll_name,"method 'onClick'");
    llNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,R.id.ll_device,"method 'onClick'");
    llDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,R.id.ll_time,"method 'onClick'");
    llTimeView = view;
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
    RuleDetailActivity activity = this.activity;
    // Bindings may be released only once. A second unbind throws because the first call cleared
    // activity.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.tvName = null;
    activity.tvDevice = null;
    activity.tvDeviceLabel = null;
    activity.tvStatus = null;
    activity.tvTime = null;
    activity.btDel = null;
    activity.ll_status = null;
    activity.divStatus = null;
    activity.ll_outlet = null;
    activity.tvOutlet = null;
    // Listeners are removed from the kept views so that those views no longer call into the
    // activity.
    btDelView.setOnClickListener(null);
    btDelView = null;
    llStatusView.setOnClickListener(null);
    llStatusView = null;
    llOutletView.setOnClickListener(null);
    llOutletView = null;
    llNameView.setOnClickListener(null);
    llNameView = null;
    llDeviceView.setOnClickListener(null);
    llDeviceView = null;
    llTimeView.setOnClickListener(null);
    llTimeView = null;
  }
}
