/*
 * Looks up the recycler views and the label by id in the given root view and stores them in the
 * activity's fields. findRequiredViewAsType fails when a view is missing or of the wrong type.
 * unbind nulls the same three fields again.
 */
package com.branenia.branenia.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class WidgetConfigureActivity_ViewBinding implements Unbinder {
  private WidgetConfigureActivity target;

  @UiThread
  public WidgetConfigureActivity_ViewBinding(WidgetConfigureActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.widgetRecyclerView = Utils.findRequiredViewAsType(source, R.id.widgetRecyclerView, "field 'widgetRecyclerView'", RecyclerView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WidgetConfigureActivity target = this.target;
    // Because the first unbind clears target, a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.widgetRecyclerView = null;
    target.label = null;
  }
}
