/*
 * Connects the activity's view fields to views found under a layout root, and sends clicks on five
 * of them to the activity's onClick. The constructor looks up each id and assigns the matching
 * field. For clickable views it installs a debouncing listener that forwards to onClick and keeps
 * its own reference to the view. unbind later uses those references to remove the listeners, and
 * it clears every field it set, so the activity must not touch these views after unbinding.
 */
package com.branenia.branenia.ui.bulb;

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

public class BulbSettingActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the bindings as cleared.
   */
  private BulbSettingActivity target;

  /**
   * Kept separately from the activity's fields so unbind can detach listeners even after those
   * fields are cleared.
   */
  private View rlTemperatureView;

  private View onOffBtnView;

  private View backView;

  private View rlColorView;

  private View menuView;

  @UiThread
  public BulbSettingActivity_ViewBinding(final BulbSettingActivity target, View source) {
    this.target = target;

    View view;
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", ColorSlider.class);
    target.temperatureSlider = Utils.findRequiredViewAsType(source, R.id.temperature_slider, "field 'temperatureSlider'", ColorTemperatureSlider.class);
    target.brightnessProgress = Utils.findRequiredViewAsType(source, R.id.bp_progress, "field 'brightnessProgress'", BrightnessProgress.class);
    target.background = Utils.findRequiredView(source, R.id.rl_background, "field 'background'");
    target.bottomView = Utils.findRequiredView(source, R.id.bottom_wrap, "field 'bottomView'");
    target.offInset = Utils.findRequiredView(source, R.id.inset_off, "field 'offInset'");
    target.onOff = Utils.findRequiredViewAsType(source, R.id.tv_onoff, "field 'onOff'", TextView.class);
    target.rgb = Utils.findRequiredView(source, R.id.tv_rgb, "field 'rgb'");
    target.white = Utils.findRequiredView(source, R.id.tv_white, "field 'white'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title_info, "field 'titleView'", TextView.class);
    target.topView = Utils.findRequiredView(source, R.id.top_wrap, "field 'topView'");
    // The same view fills the activity field, supplies the local reference for unbind and receives
    // the click listener.
    view = Utils.findRequiredView(source, R.id.rl_on_off, "field 'onOffBtn' and method 'onClick'");
    target.onOffBtn = view;
    onOffBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.onOffImage = Utils.findRequiredViewAsType(source, R.id.iv_onoff, "field 'onOffImage'", ImageView.class);
    target.temperatureBtn = Utils.findRequiredView(source, R.id.iv_sewen, "field 'temperatureBtn'");
    view = Utils.findRequiredView(source, R.id.rl_sewen, "field 'rlTemperature' and method 'onClick'");
    target.rlTemperature = view;
    rlTemperatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_color_select, "field 'rlColor' and method 'onClick'");
    target.rlColor = view;
    rlColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.colorBtn = Utils.findRequiredView(source, R.id.iv_rgb, "field 'colorBtn'");
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
    view = Utils.findRequiredView(source, R.id.iv_left_gone, "field 'back' and method 'onClick'");
    // castView checks that the view is an ImageView, which the activity needs for its drawable
    // tinting.
    target.back = Utils.castView(view, R.id.iv_left_gone, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menu, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.iv_menu, "field 'menu'", ImageView.class);
    menuView = view;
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
    BulbSettingActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.temperatureSlider = null;
    target.brightnessProgress = null;
    target.background = null;
    target.bottomView = null;
    target.offInset = null;
    target.onOff = null;
    target.rgb = null;
    target.white = null;
    target.titleView = null;
    target.topView = null;
    target.onOffBtn = null;
    target.onOffImage = null;
    target.temperatureBtn = null;
    target.rlTemperature = null;
    target.rlColor = null;
    target.colorBtn = null;
    target.mask = null;
    target.back = null;
    target.menu = null;

    // The listeners are removed after the fields are nulled, using the locally held views, so the
    // views stop calling the activity's onClick.
    onOffBtnView.setOnClickListener(null);
    onOffBtnView = null;
    rlTemperatureView.setOnClickListener(null);
    rlTemperatureView = null;
    rlColorView.setOnClickListener(null);
    rlColorView = null;
    backView.setOnClickListener(null);
    backView = null;
    menuView.setOnClickListener(null);
    menuView = null;
  }
}
