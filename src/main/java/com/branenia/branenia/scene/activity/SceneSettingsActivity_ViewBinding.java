/*
 * Butter Knife binding for SceneSettingsActivity. It binds the list and the bottom button and
 * sends the button's clicks to the activity's onClick through a debouncing listener. unbind nulls
 * the fields and detaches that listener.
 */
package com.branenia.branenia.scene.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class SceneSettingsActivity_ViewBinding implements Unbinder {
  private SceneSettingsActivity activity;

  /**
   * Kept so unbind can detach the click listener after the activity reference is cleared.
   */
  private View buttonView;

  @UiThread
  public SceneSettingsActivity_ViewBinding(final SceneSettingsActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'button' and method 'onClick'");
    activity.button = Utils.castView(view, R.id.bt_next, "field 'button'", Button.class);
    buttonView = view;
    // DebouncingOnClickListener ignores repeat clicks in quick succession, in addition to the
    // activity's own ClickFilter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneSettingsActivity target = this.activity;
    // A second unbind throws, because the activity reference is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.activity = null;

    target.recyclerView = null;
    target.button = null;

    // Detaching the listener drops its reference to the activity.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
