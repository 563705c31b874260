/*
 * Binds DeviceLocationActivity's four input views and sends clicks on the auto-detect button to
 * its no-argument onClick; unbind clears those fields and the listener, and it works only once.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class DeviceLocationActivity_ViewBinding implements Unbinder {
  private DeviceLocationActivity target;

  /**
   * Kept so unbind can remove the listener, since bt_auto_detect has no field on the activity.
   */
  private View viewAutoDetect;

  @UiThread
  public DeviceLocationActivity_ViewBinding(final DeviceLocationActivity target, View source) {
    this.target = target;

    View view;
    target.latitude = Utils.findRequiredViewAsType(source, R.id.et_latitude, "field 'latitude'", TextInputEditText.class);
    target.longitude = Utils.findRequiredViewAsType(source, R.id.et_longitude, "field 'longitude'", TextInputEditText.class);
    target.inputLatitude = Utils.findRequiredViewAsType(source, R.id.input_latitude, "field 'inputLatitude'", TextInputLayout.class);
    target.inputLongitude = Utils.findRequiredViewAsType(source, R.id.input_longitude, "field 'inputLongitude'", TextInputLayout.class);
    // Throws during binding when the layout has no bt_auto_detect view, and the error message
    // names onClick.
    view = Utils.findRequiredView(source, R.id.bt_auto_detect, "method 'onClick'");
    viewAutoDetect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked View is dropped because the target handler takes no arguments.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceLocationActivity target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.latitude = null;
    target.longitude = null;
    target.inputLatitude = null;
    target.inputLongitude = null;

    viewAutoDetect.setOnClickListener(null);
    viewAutoDetect = null;
  }
}
