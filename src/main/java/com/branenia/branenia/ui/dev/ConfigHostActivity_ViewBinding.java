/*
 * Fills ConfigHostActivity's ten view fields from the root view passed in, finding each by id and
 * expected type. unbind clears them all. No listeners are set here, because the activity attaches
 * its own click streams to the two buttons through RxView.
 */
package com.branenia.branenia.ui.dev;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ConfigHostActivity_ViewBinding implements Unbinder {
  private ConfigHostActivity target;

  @UiThread
  public ConfigHostActivity_ViewBinding(ConfigHostActivity target, View source) {
    this.target = target;

    // The description string names the field being bound; Utils uses it in the error message when
    // a lookup fails.
    target.et_http = Utils.findRequiredViewAsType(source, R.id.et_http, "field 'et_http'", TextInputEditText.class);
    target.etHost = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'etHost'", TextInputEditText.class);
    target.inputHost = Utils.findRequiredViewAsType(source, R.id.input_host, "field 'inputHost'", TextInputLayout.class);
    target.etHostBackup = Utils.findRequiredViewAsType(source, R.id.et_host_backup, "field 'etHostBackup'", TextInputEditText.class);
    target.inputHostBackup = Utils.findRequiredViewAsType(source, R.id.input_host_backup, "field 'inputHostBackup'", TextInputLayout.class);
    target.etPort = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'etPort'", TextInputEditText.class);
    target.inputPort = Utils.findRequiredViewAsType(source, R.id.input_port, "field 'inputPort'", TextInputLayout.class);
    target.bt_save = Utils.findRequiredViewAsType(source, R.id.bt_save, "field 'bt_save'", Button.class);
    target.bt_reset = Utils.findRequiredViewAsType(source, R.id.bt_reset, "field 'bt_reset'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigHostActivity target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw IllegalStateException
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, any later use of them in the activity, such as reading the text fields,
    // would hit null.
    target.et_http = null;
    target.etHost = null;
    target.inputHost = null;
    target.etHostBackup = null;
    target.inputHostBackup = null;
    target.etPort = null;
    target.inputPort = null;
    target.bt_save = null;
    target.bt_reset = null;
    target.recyclerView = null;
  }
}
