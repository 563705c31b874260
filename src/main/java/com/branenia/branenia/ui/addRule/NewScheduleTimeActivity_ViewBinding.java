/*
 * Binds the views of NewScheduleTimeActivity with Butter Knife. The constructor finds each
 * @BindView field's view in source and casts it to the field's type. For the six ids listed in
 * @OnClick, it installs a DebouncingOnClickListener that forwards to target.onClick. Those six
 * clickable views are kept in fields so that unbind can remove their listeners. unbind then clears
 * all views from the activity.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.MultipleChoice;
import com.branenia.widget.WheelOffsetPicker;
import com.branenia.widget.WheelTimePicker;

public class NewScheduleTimeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected and rejected.
   */
  private NewScheduleTimeActivity target;

  /**
   * The six clickable views are held only so unbind can detach their listeners.
   */
  private View nextView;

  private View timeView;

  private View sunsetView;

  private View sunriseView;

  private View ivSunriseView;

  private View ivSunsetView;

  @UiThread
  public NewScheduleTimeActivity_ViewBinding(final NewScheduleTimeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout. The quoted text names the
    // field in that error. Both activity layouts must therefore contain every id bound here.
    target.tab = Utils.findRequiredView(source, R.id.tabs, "field 'tab'");
    // A view that is both a field and a click source is found once, cast separately, and then
    // given a listener.
    view = Utils.findRequiredView(source, R.id.sunrise, "field 'sunrise' and method 'onClick'");
    target.sunrise = Utils.castView(view, R.id.sunrise, "field 'sunrise'", TextView.class);
    sunriseView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sunset, "field 'sunset' and method 'onClick'");
    target.sunset = Utils.castView(view, R.id.sunset, "field 'sunset'", TextView.class);
    sunsetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.time, "field 'time' and method 'onClick'");
    target.time = Utils.castView(view, R.id.time, "field 'time'", TextView.class);
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views have no click handler, so lookup and cast are combined in one call.
    target.dayChoice = Utils.findRequiredViewAsType(source, R.id.mc_day, "field 'dayChoice'", MultipleChoice.class);
    target.sunriseSet = Utils.findRequiredViewAsType(source, R.id.sunrisesunset, "field 'sunriseSet'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_sunrise, "field 'ivSunrise' and method 'onClick'");
    target.ivSunrise = Utils.castView(view, R.id.iv_sunrise, "field 'ivSunrise'", ImageView.class);
    ivSunriseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sunset, "field 'ivSunset' and method 'onClick'");
    target.ivSunset = Utils.castView(view, R.id.iv_sunset, "field 'ivSunset'", ImageView.class);
    ivSunsetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Any type mismatch in the layout, such as a different widget class under wheelPicker, fails
    // here during binding.
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.wheelPicker, "field 'timePicker'", WheelTimePicker.class);
    target.offsetPicker = Utils.findRequiredViewAsType(source, R.id.offsetPicker, "field 'offsetPicker'", WheelOffsetPicker.class);
    target.sub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'sub'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call through to this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewScheduleTimeActivity target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to views that are no longer attached.
    target.tab = null;
    target.sunrise = null;
    target.sunset = null;
    target.time = null;
    target.btNext = null;
    target.dayChoice = null;
    target.sunriseSet = null;
    target.ivSunrise = null;
    target.ivSunset = null;
    target.timePicker = null;
    target.offsetPicker = null;
    target.sub = null;

    // Removing each listener breaks the link from a view back to the activity through its
    // anonymous listener.
    sunriseView.setOnClickListener(null);
    sunriseView = null;
    sunsetView.setOnClickListener(null);
    sunsetView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    ivSunriseView.setOnClickListener(null);
    ivSunriseView = null;
    ivSunsetView.setOnClickListener(null);
    ivSunsetView = null;
  }
}
