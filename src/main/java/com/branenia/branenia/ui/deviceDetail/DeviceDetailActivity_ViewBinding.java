/*
 * Binds DeviceDetailActivity's views to its fields and wires its click handlers using Butter
 * Knife's helpers. The constructor finds each view by ID inside source and stores it on the target
 * activity. For six clickable views it also installs a debouncing listener that passes the clicked
 * View on to target.onClick. Those clickable views are kept in this object's own fields so unbind
 * can detach their listeners later. unbind clears every target field the constructor set, and it
 * works only once per binding.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class DeviceDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private DeviceDetailActivity target;

  /**
   * Clickable views are held here because unbind must remove their listeners, and ll_name,
   * ll_timezone and bt_del have no field on the target.
   */
  private View viewIvDevice;

  private View viewLlLocation;

  private View viewRlIcon;

  private View viewLlName;

  /**
   * Must run on the UI thread once the layout is inflated into source. Each findRequired call
   * throws when the ID is absent, and its quoted description names the field or method in that
   * error, so a missing view fails here and not later as a null field.
   */
  @UiThread
  public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTimezone = Utils.findRequiredViewAsType(source, R.id.tv_timezone, "field 'tvTimezone'", TextView.class);
    target.tvDeviceTime = Utils.findRequiredViewAsType(source, R.id.tv_device_time, "field 'tvDeviceTime'", TextView.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'tvModel'", TextView.class);
    target.tvFirmware = Utils.findRequiredViewAsType(source, R.id.tv_firmware, "field 'tvFirmware'", TextView.class);
    target.tvHardware = Utils.findRequiredViewAsType(source, R.id.tv_hardware, "field 'tvHardware'", TextView.class);
    target.tvMac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tvMac'", TextView.class);
    // The layout ID is spelled tv_innner; a change to that ID in the layout has to be matched
    // here.
    target.tvInnerIp = Utils.findRequiredViewAsType(source, R.id.tv_innner, "field 'tvInnerIp'", TextView.class);
    // The view is looked up once as a plain View and then cast, because the same view both fills
    // ivHead and receives clicks.
    view = Utils.findRequiredView(source, R.id.iv_device, "field 'ivHead' and method 'onClick'");
    target.ivHead = Utils.castView(view, R.id.iv_device, "field 'ivHead'", ImageView.class);
    viewIvDevice = view;
    // Every listener forwards the clicked View, so target.onClick has to tell the six sources
    // apart from the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ll_inner = Utils.findRequiredViewAsType(source, R.id.ll_inner, "field 'll_inner'", LinearLayout.class);
    target.ll_firmware = Utils.findRequiredViewAsType(source, R.id.ll_firmware, "field 'll_firmware'", LinearLayout.class);
    // head_frame, ll_location, rl_power_consumption, rl_icon, ll_model, dndMode and bottom_tag are
    // found without a type check, so their target fields take a plain View.
    target.head_frame = Utils.findRequiredView(source, R.id.head_frame, "field 'head_frame'");
    view = Utils.findRequiredView(source, R.id.ll_location, "field 'll_location' and method 'onClick'");
    target.ll_location = view;
    viewLlLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rl_power_consumption = Utils.findRequiredView(source, R.id.rl_power, "field 'rl_power_consumption'");
    view = Utils.findRequiredView(source, R.id.rl_icon, "field 'rl_icon' and method 'onClick'");
    target.rl_icon = view;
    viewRlIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_power = Utils.findRequiredViewAsType(source, R.id.tv_current_power, "field 'tv_power'", TextView.class);
    target.tv_consumption = Utils.findRequiredViewAsType(source, R.id.tv_power_consumption, "field 'tv_consumption'", TextView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.ll_model = Utils.findRequiredView(source, R.id.ll_model, "field 'll_model'");
    target.tv_change = Utils.findRequiredViewAsType(source, R.id.tv_change, "field 'tv_change'", TextView.class);
    target.tv_signal = Utils.findRequiredViewAsType(source, R.id.tv_signal, "field 'tv_signal'", TextView.class);
    target.ll_wifi_signal = Utils.findRequiredViewAsType(source, R.id.ll_wifi_signal, "field 'll_wifi_signal'", LinearLayout.class);
    target.dndMode = Utils.findRequiredView(source, R.id.rl_dnd, "field 'dndMode'");
    target.dndSwitch = Utils.findRequiredViewAsType(source, R.id.dnd_switch, "field 'dndSwitch'", SwitchCompat.class);
    target.ivSignal = Utils.findRequiredViewAsType(source, R.id.iv_signal, "field 'ivSignal'", ImageView.class);
    target.bottom_tag = Utils.findRequiredView(source, R.id.bottom_tag, "field 'bottom_tag'");
    // ll_name, ll_timezone and bt_del only receive clicks; no target field is assigned for them.
    view = Utils.findRequiredView(source, R.id.ll_name, "method 'onClick'");
    viewLlName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_timezone, "method 'onClick'");
    viewLlTimezone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_del, "method 'onClick'");
    viewBtDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears the target's view fields first, then removes each click listener so the views stop
   * holding the target through those listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    DeviceDetailActivity target = this.target;
    // The field is read before the next line clears it, so a repeated call finds null and throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvTimezone = null;
    target.tvDeviceTime = null;
    target.tvModel = null;
    target.tvFirmware = null;
    target.tvHardware = null;
    target.tvMac = null;
    target.tvInnerIp = null;
    target.ivHead = null;
    target.ll_inner = null;
    target.ll_firmware = null;
    target.head_frame = null;
    target.ll_location = null;
    target.rl_power_consumption = null;
    target.rl_icon = null;
    target.tv_power = null;
    target.tv_consumption = null;
    target.iv_icon = null;
    target.ll_model = null;
    target.tv_change = null;
    target.tv_signal = null;
    target.ll_wifi_signal = null;
    target.dndMode = null;
    target.dndSwitch = null;
    target.ivSignal = null;
    target.bottom_tag = null;

    // Each of the six stored views is set in the constructor; its listener is cleared and then the
    // reference is dropped.
    viewIvDevice.setOnClickListener(null);
    viewIvDevice = null;
    viewLlLocation.setOnClickListener(null);
    viewLlLocation = null;
    viewRlIcon.setOnClickListener(null);
    viewRlIcon = null;
    viewLlName.setOnClickListener(null);
    viewLlName = null;
    viewLlTimezone.setOnClickListener(null);
    viewLlTimezone = null;
    viewBtDel.setOnClickListener(null);
    viewBtDel = null;
  }
    /**
     * These hold the timezone and delete views assigned in the constructor; they are declared
     * after the methods but used like the fields above.
     */
    private View viewLlTimezone;
    private View viewBtDel;
}
