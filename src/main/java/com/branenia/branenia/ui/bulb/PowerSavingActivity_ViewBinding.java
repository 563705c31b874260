/*
 * Assigns PowerSavingActivity's four view fields from views in the given root and sends clicks on
 * tv_currency to the activity's onClick. unbind undoes both. The clicked view is kept in
 * currencyView because unbind has to remove its listener.
 */
package com.branenia.branenia.ui.bulb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class PowerSavingActivity_ViewBinding implements Unbinder {
  private PowerSavingActivity target;

  /**
   * This reference is held only so that unbind can detach the click listener it set.
   */
  private View currencyView;

  @UiThread
  public PowerSavingActivity_ViewBinding(final PowerSavingActivity target, View source) {
    this.target = target;

    View view;
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mLogo'", ImageView.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tab_power, "field 'mTabs'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.page_power, "field 'mPager'", ViewPager.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.totalConsumption, "field 'mTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_currency, "method 'onClick'");
    currencyView = view;
    // The anonymous listener captures the final target parameter and passes each click on to
    // target.onClick.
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
    PowerSavingActivity target = this.target;
    // target is nulled before anything else, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogo = null;
    target.mTabs = null;
    target.mPager = null;
    target.mTotal = null;

    // Removing the listener drops its captured reference to the activity. currencyView is then
    // nulled.
    currencyView.setOnClickListener(null);
    currencyView = null;
  }
}
