/*
 * Binds PersonFragment's text views and connects eight menu views to its onClick(View), passing
 * the clicked view so the fragment can switch on its id. The constructor looks up every view in
 * the given root. unbind clears the fragment's fields and every listener, and a reference to each
 * clickable view is kept only for that purpose. unbind may be called once; a second call throws.
 */
package com.branenia.branenia.ui.main.person;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class PersonFragment_ViewBinding implements Unbinder {
  private PersonFragment target;

  /**
   * Clickable views are held here only so unbind can detach their listeners.
   */
  private View tvLogOutView;

  private View llEchoView;

  private View llHelpView;

  private View llFirmwareView;

  private View llGoogleView;

  private View tvFeedView;

  private View tvForgetView;

  private View llAppView;

  @UiThread
  public PersonFragment_ViewBinding(PersonFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, quoting
    // the field name in the message.
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tv_new, "field 'tvNew'", TextView.class);
    target.tvAppNew = Utils.findRequiredViewAsType(source, R.id.tv_app_new, "field 'tvAppNew'", TextView.class);
    // One local is reused for each clickable view in turn.
    View view;
    // Logout is both a field and a click target, so it is found once and then cast for the field.
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogOut' and method 'onClick'");
    target.tvLogOut = Utils.castView(view, R.id.tv_logout, "field 'tvLogOut'", TextView.class);
    tvLogOutView = view;
    // Every listener forwards the clicked view, and onClick tells the items apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tvCopyright'", TextView.class);
    // support is bound but gets no click handler here.
    target.support = Utils.findRequiredViewAsType(source, R.id.tv_support, "field 'support'", TextView.class);
    // The remaining items are click targets only; the fragment keeps no field for them.
    view = Utils.findRequiredView(source, R.id.ll_echo, "method 'onClick'");
    llEchoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_help, "method 'onClick'");
    llHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_firmware, "method 'onClick'");
    llFirmwareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_google, "method 'onClick'");
    llGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feed, "method 'onClick'");
    tvFeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget, "method 'onClick'");
    tvForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_app, "method 'onClick'");
    llAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonFragment target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the fragment no longer holds the bound views.
    target.tvNew = null;
    target.tvAppNew = null;
    target.tvLogOut = null;
    target.tvCopyright = null;
    target.support = null;

    // Each listener is detached before its reference is dropped, so the views no longer call into
    // the fragment.
    tvLogOutView.setOnClickListener(null);
    tvLogOutView = null;
    llEchoView.setOnClickListener(null);
    llEchoView = null;
    llHelpView.setOnClickListener(null);
    llHelpView = null;
    llFirmwareView.setOnClickListener(null);
    llFirmwareView = null;
    llGoogleView.setOnClickListener(null);
    llGoogleView = null;
    tvFeedView.setOnClickListener(null);
    tvFeedView = null;
    tvForgetView.setOnClickListener(null);
    tvForgetView = null;
    llAppView.setOnClickListener(null);
    llAppView = null;
  }
}
