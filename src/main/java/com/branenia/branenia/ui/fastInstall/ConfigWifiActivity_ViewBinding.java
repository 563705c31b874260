/*
 * Fills ConfigWifiActivity's six view fields from the given source view and routes Next clicks
 * through a debounced listener to its no-argument onClick. unbind nulls those fields and detaches
 * the listener. Every lookup is required, so a layout missing any of these ids makes construction
 * throw.
 */
package com.branenia.branenia.ui.fastInstall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ConfigWifiActivity_ViewBinding implements Unbinder {
  private ConfigWifiActivity target;

  private View nextView;

  @UiThread
  public ConfigWifiActivity_ViewBinding(final ConfigWifiActivity target, View source) {
    this.target = target;

    View view;
    target.tabConfigWifi = Utils.findRequiredViewAsType(source, R.id.tab_configWifi, "field 'tabConfigWifi'", TabLayout.class);
    target.etSsid = Utils.findRequiredViewAsType(source, R.id.et_ssid, "field 'etSsid'", EditText.class);
    target.etPassWd = Utils.findRequiredViewAsType(source, R.id.et_passWd, "field 'etPassWd'", EditText.class);
    // Next is both a field and a click target, so a single lookup serves both: castView gives the
    // typed field, and the raw view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.cbEye = Utils.findRequiredViewAsType(source, R.id.cb_passWd, "field 'cbEye'", CheckBox.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigWifiActivity target = this.target;
    // target is cleared right after this check, so only the first unbind call gets past it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabConfigWifi = null;
    target.etSsid = null;
    target.etPassWd = null;
    target.btNext = null;
    target.cbEye = null;
    target.tvEmpty = null;

    // Only Next has a listener to remove; the other views were bound as fields only.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
