/*
 * Binds ProtectorActivity's recycler view, web view, container and progress mask from a source
 * view, and clears them again. The constructor uses ButterKnife's required lookups, which throw
 * when a view is missing or has the wrong type. unbind nulls all four fields and drops its target,
 * so a second unbind throws IllegalStateException.
 */
package com.branenia.branenia.ui.protector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ProtectorActivity_ViewBinding implements Unbinder {
  private ProtectorActivity target;

  @UiThread
  public ProtectorActivity_ViewBinding(ProtectorActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    // mask is bound as a plain View, so no type check applies to it.
    target.mask = Utils.findRequiredView(source, R.id.progressMask, "field 'mask'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProtectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.webView = null;
    target.container = null;
    target.mask = null;
  }
}
