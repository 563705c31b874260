/*
 * Butter Knife view binding for SceneActionActivity. The constructor looks up each bound id in the
 * inflated layout and assigns it to the matching activity field, and unbind clears them again. The
 * lookups throw if a view is missing or has the wrong type, so the layout must contain every bound
 * view.
 */
package com.branenia.branenia.scene.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.ColorSlider;
import com.branenia.branenia.widget.ColorTemperatureSlider;
import com.branenia.branenia.widget.ProgressCircle;

public class SceneActionActivity_ViewBinding implements Unbinder {
  private SceneActionActivity activity;

  @UiThread
  public SceneActionActivity_ViewBinding(SceneActionActivity activity, View source) {
    this.activity = activity;

    // The quoted field description is used only in the exception message when the lookup fails.
    activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    activity.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    activity.color = Utils.findRequiredViewAsType(source, R.id.color_btn, "field 'color'", ImageView.class);
    activity.temperature = Utils.findRequiredViewAsType(source, R.id.temperature_btn, "field 'temperature'", ImageView.class);
    activity.colorSlider = Utils.findRequiredViewAsType(source, R.id.colorSlider, "field 'colorSlider'", ColorSlider.class);
    activity.temperatureSlider = Utils.findRequiredViewAsType(source, R.id.temperature_slider, "field 'temperatureSlider'", ColorTemperatureSlider.class);
    activity.progressCircle = Utils.findRequiredViewAsType(source, R.id.progressCircle, "field 'progressCircle'", ProgressCircle.class);
    activity.btns = Utils.findRequiredView(source, R.id.rl_btns, "field 'btns'");
    activity.light = Utils.findRequiredView(source, R.id.light, "field 'light'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneActionActivity target = this.activity;
    // unbind works once; a second call throws because the activity reference has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared before the fields, so any later unbind call hits the check above.
    this.activity = null;

    target.recyclerView = null;
    target.container = null;
    target.color = null;
    target.temperature = null;
    target.colorSlider = null;
    target.temperatureSlider = null;
    target.progressCircle = null;
    target.btns = null;
    target.light = null;
  }
}
