/*
 * Binds the activity's five view fields to their views by id and clears them again on unbind.
 * Construction throws if a required view is missing or has the wrong type.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.branenia.branenia.R;
import com.mivira.framework.widget.viewpager.MyViewPager;

public class NewPowerConsumptionActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields were bound, and becomes null after unbind.
   */
  private NewPowerConsumptionActivity target;

  @UiThread
  public NewPowerConsumptionActivity_ViewBinding(NewPowerConsumptionActivity target, View source) {
    this.target = target;

    // The fields are package-visible so this class in the same package can assign them directly.
    target.tab = Utils.findRequiredViewAsType(source, R.id.main_tab, "field 'tab'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.main_vp, "field 'viewPager'", MyViewPager.class);
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", LineChart.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPowerConsumptionActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.tab = null;
    target.viewPager = null;
    target.chart = null;
    target.progressbar = null;
    target.label = null;
  }
}
