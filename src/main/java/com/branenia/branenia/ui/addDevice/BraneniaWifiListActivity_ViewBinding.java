/*
 * Binding happens in the constructor and clearing in unbind, which must be called only once.
 */
package com.branenia.branenia.ui.addDevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

/**
 * Binds the list, the description text and the bottom link of BraneniaWifiListActivity, and routes
 * the link's click to onClick.
 */
public class BraneniaWifiListActivity_ViewBinding implements Unbinder {
  private BraneniaWifiListActivity target;

  private View bottomView;

  @UiThread
  public BraneniaWifiListActivity_ViewBinding(final BraneniaWifiListActivity target, View source) {
    this.target = target;

    View view;
    target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_wifilist, "field 'mRvList'", RecyclerView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.desc, "field 'description'", TextView.class);
    // One required view serves both as the bottom field and as the click source, so it is kept in
    // bottomView for unbind to detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_bottom, "field 'bottom' and method 'onClick'");
    target.bottom = view;
    bottomView = view;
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
    BraneniaWifiListActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvList = null;
    target.description = null;
    target.bottom = null;

    bottomView.setOnClickListener(null);
    bottomView = null;
  }
}
