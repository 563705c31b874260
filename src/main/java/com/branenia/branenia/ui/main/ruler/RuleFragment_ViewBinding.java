/*
 * Connects RuleFragment's rcRule and srlRule fields to the views with ids rv_rule and srl_rule
 * inside the given root view, and clears those fields again on unbind.
 */
package com.branenia.branenia.ui.main.ruler;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class RuleFragment_ViewBinding implements Unbinder {
  private RuleFragment target;

  @UiThread
  public RuleFragment_ViewBinding(RuleFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type, so a wrong layout
    // fails here at bind time instead of on first use.
    target.rcRule = Utils.findRequiredViewAsType(source, R.id.rv_rule, "field 'rcRule'", RecyclerView.class);
    target.srlRule = Utils.findRequiredViewAsType(source, R.id.srl_rule, "field 'srlRule'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RuleFragment target = this.target;
    // unbind works only once: target is nulled, so a second call throws, and clearing both fields
    // drops the fragment's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcRule = null;
    target.srlRule = null;
  }
}
