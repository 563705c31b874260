/*
 * Binds HomeWifiListActivity's network list from the given root view and fails if that view is
 * missing. unbind nulls the field and throws IllegalStateException if it is called a second time.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class HomeWifiListActivity_ViewBinding implements Unbinder {
  private HomeWifiListActivity target;

  @UiThread
  public HomeWifiListActivity_ViewBinding(HomeWifiListActivity target, View source) {
    this.target = target;

    target.mRvWifi = Utils.findRequiredViewAsType(source, R.id.rv_homeWifi, "field 'mRvWifi'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeWifiListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvWifi = null;
  }
}
