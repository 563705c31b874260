/*
 * Connects the activity's views and clicks to the layout. The constructor finds each required view
 * by id and stores it in the activity's field. It also sets a debouncing listener on each of the
 * five clickable views, and each listener passes the view to onClick. unbind clears all the fields
 * and listeners; it can only be called once, and a second call throws.
 */
package com.branenia.branenia.ui.lightstrip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.BrightnessProgress;
import com.branenia.branenia.widget.ColorSlider;
import com.branenia.branenia.widget.ColorTemperatureSlider;

public class LightStripSettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity. unbind sets it to null, which marks the bindings as cleared.
   */
  private LightStripSettingActivity activity;

  /**
   * Clickable views are kept here so unbind can remove their listeners, including the two that
   * have no activity field.
   */
  private View onOffView;
  private View colorView;
  private View temperatureView;
  private View leftGoneView;
  private View menuView;

  @UiThread
  public LightStripSettingActivity_ViewBinding(LightStripSettingActivity target, View source) {
    this.activity = target;

    View view;
    // Utils.findRequiredViewAsType throws if the id is missing from the layout, and the string
    // names the field in that error.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", ColorSlider.class);
    target.temperatureSlider = Utils.findRequiredViewAsType(source, R.id.temperature_slider, "field 'temperatureSlider'", ColorTemperatureSlider.class);
    target.brightnessProgress = Utils.findRequiredViewAsType(source, R.id.bp_progress, "field 'brightnessProgress'", BrightnessProgress.class);
    target.background = Utils.findRequiredView(source, R.id.rl_background, "field 'background'");
    target.bottomView = Utils.findRequiredView(source, R.id.bottom_wrap, "field 'bottomView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title_info, "field 'titleView'", TextView.class);
    target.topView = Utils.findRequiredView(source, R.id.top_wrap, "field 'topView'");
    view = Utils.findRequiredView(source, R.id.rl_on_off, "field 'onOffBtn' and method 'onClick'");
    target.onOffBtn = view;
    onOffView = view;
    // DebouncingOnClickListener ignores further clicks until it enables itself again on the main
    // thread, so a quick double tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.onOffImage = Utils.findRequiredViewAsType(source, R.id.iv_onoff, "field 'onOffImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_color_select, "field 'colorBtn' and method 'onClick'");
    target.colorBtn = view;
    colorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sewen, "field 'temperatureBtn' and method 'onClick'");
    target.temperatureBtn = view;
    temperatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
    // The back and menu views are bound only for their click handlers, and the activity keeps no
    // field for them.
    view = Utils.findRequiredView(source, R.id.iv_left_gone, "method 'onClick'");
    leftGoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LightStripSettingActivity target = this.activity;
    // Throws on a second call, because the first call set activity to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.slider = null;
    target.temperatureSlider = null;
    target.brightnessProgress = null;
    target.background = null;
    target.bottomView = null;
    target.titleView = null;
    target.topView = null;
    target.onOffBtn = null;
    target.onOffImage = null;
    target.colorBtn = null;
    target.temperatureBtn = null;
    target.mask = null;

    // Removes each listener so the views no longer hold a reference to the activity.
    onOffView.setOnClickListener(null);
    onOffView = null;
    colorView.setOnClickListener(null);
    colorView = null;
    temperatureView.setOnClickListener(null);
    temperatureView = null;
    leftGoneView.setOnClickListener(null);
    leftGoneView = null;
    menuView.setOnClickListener(null);
    menuView = null;
  }
}
