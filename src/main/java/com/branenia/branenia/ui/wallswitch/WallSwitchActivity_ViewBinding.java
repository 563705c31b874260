/*
 * Wires the webView and recyclerView fields of WallSwitchActivity to R.id.webview and
 * R.id.recyclerView. Construction fails if either view is missing from the layout. unbind nulls
 * both fields and the stored target, so it can run only once; a second call throws
 * IllegalStateException.
 */
package com.branenia.branenia.ui.wallswitch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class WallSwitchActivity_ViewBinding implements Unbinder {
  private WallSwitchActivity target;

  @UiThread
  public WallSwitchActivity_ViewBinding(WallSwitchActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WallSwitchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.recyclerView = null;
  }
}
