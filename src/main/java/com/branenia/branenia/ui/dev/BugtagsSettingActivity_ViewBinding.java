/*
 * Assigns BugtagsSettingActivity's switchCompat and ntp fields from the views with ids
 * switch_compat and tv_ntp in the given root. unbind sets both fields back to null.
 */
package com.branenia.branenia.ui.dev;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class BugtagsSettingActivity_ViewBinding implements Unbinder {
  private BugtagsSettingActivity target;

  @UiThread
  public BugtagsSettingActivity_ViewBinding(BugtagsSettingActivity target, View source) {
    this.target = target;

    target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switch_compat, "field 'switchCompat'", SwitchCompat.class);
    target.ntp = Utils.findRequiredViewAsType(source, R.id.tv_ntp, "field 'ntp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BugtagsSettingActivity target = this.target;
    // Because target is nulled before the fields are cleared, unbind can succeed only once; a
    // later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchCompat = null;
    target.ntp = null;
  }
}
