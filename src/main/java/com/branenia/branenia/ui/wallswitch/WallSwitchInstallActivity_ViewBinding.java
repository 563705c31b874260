/*
 * Connects WallSwitchInstallActivity's fields to its layout views and routes three clickable views
 * to the activity's single onClick handler. The constructor looks up every view as required, so a
 * layout missing any of these ids fails as soon as binding starts. unbind reverses this: it nulls
 * every field, removes the three click listeners and drops the held views. Because it clears
 * target first, a repeated call throws IllegalStateException.
 */
package com.branenia.branenia.ui.wallswitch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.branenia.branenia.R;

public class WallSwitchInstallActivity_ViewBinding implements Unbinder {
  private WallSwitchInstallActivity target;

  /**
   * The clickable views are kept here as well as in the target, so unbind can still detach their
   * listeners after the target's fields are nulled.
   */
  private View primaryBtnView;
  private View noBtnView;
  private View secondaryBtnView;

  @UiThread
  public WallSwitchInstallActivity_ViewBinding(WallSwitchInstallActivity target, View source) {
    this.target = target;

    target.inset = Utils.findRequiredViewAsType(source, R.id.iv_inset, "field 'inset'", ImageView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'subtitle'", ExpandableTextView.class);
    View view;
    // findRequiredView followed by castView, rather than one typed lookup, keeps the plain View
    // for the listener while still giving a field-specific error for a wrong type.
    view = Utils.findRequiredView(source, R.id.bt_auto, "field 'primaryBtn' and method 'onClick'");
    target.primaryBtn = Utils.castView(view, R.id.bt_auto, "field 'primaryBtn'", Button.class);
    primaryBtnView = view;
    // All three views share target.onClick, which has to tell them apart by view id. The
    // debouncing listener drops repeat clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_no, "field 'noBtn' and method 'onClick'");
    target.noBtn = Utils.castView(view, R.id.bt_no, "field 'noBtn'", Button.class);
    noBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a TextView rather than a Button, yet its clicks reach the same onClick.
    view = Utils.findRequiredView(source, R.id.tv_led, "field 'secondaryBtn' and method 'onClick'");
    target.secondaryBtn = Utils.castView(view, R.id.tv_led, "field 'secondaryBtn'", TextView.class);
    secondaryBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    target.ll_hot = Utils.findRequiredViewAsType(source, R.id.ll_hot, "field 'll_hot'", LinearLayout.class);
    target.ll_grounding = Utils.findRequiredViewAsType(source, R.id.ll_grounding, "field 'll_grounding'", LinearLayout.class);
    target.ll_neutral = Utils.findRequiredViewAsType(source, R.id.ll_neutral, "field 'll_neutral'", LinearLayout.class);
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", TextView.class);
    target.hot = Utils.findRequiredViewAsType(source, R.id.tv_hot, "field 'hot'", TextView.class);
    target.ground = Utils.findRequiredViewAsType(source, R.id.tv_ground, "field 'ground'", TextView.class);
    target.neutral = Utils.findRequiredViewAsType(source, R.id.tv_neutral, "field 'neutral'", TextView.class);
    // These three are kept as plain View, with no type cast.
    target.hotRect = Utils.findRequiredView(source, R.id.rect_hot, "field 'hotRect'");
    target.groundRect = Utils.findRequiredView(source, R.id.rect_ground, "field 'groundRect'");
    target.neutralRect = Utils.findRequiredView(source, R.id.rect_neutral, "field 'neutralRect'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.scrollContent = Utils.findRequiredView(source, R.id.scrollContent, "field 'scrollContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WallSwitchInstallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inset = null;
    target.subtitle = null;
    target.primaryBtn = null;
    target.noBtn = null;
    target.secondaryBtn = null;
    target.ll_hot = null;
    target.ll_grounding = null;
    target.ll_neutral = null;
    target.note = null;
    target.hot = null;
    target.ground = null;
    target.neutral = null;
    target.hotRect = null;
    target.groundRect = null;
    target.neutralRect = null;
    target.scrollView = null;
    target.scrollContent = null;

    // Listeners are removed through the views held in this binding, after the fields are cleared,
    // so those views no longer call back into the released activity.
    primaryBtnView.setOnClickListener(null);
    primaryBtnView = null;
    noBtnView.setOnClickListener(null);
    noBtnView = null;
    secondaryBtnView.setOnClickListener(null);
    secondaryBtnView = null;
  }
}
