/*
 * Binds the activity's recycler view from the inflated layout and clears it again on unbind. The
 * target field marks whether the binding is live: unbind nulls it first, so calling unbind a
 * second time throws instead of repeating.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class NewSelectChannelActivity_ViewBinding implements Unbinder {
    private NewSelectChannelActivity target;

    @UiThread
    public NewSelectChannelActivity_ViewBinding(NewSelectChannelActivity newSelectChannelActivity, View view) {
        this.target = newSelectChannelActivity;
        // Fails at construction if the layout has no view with this id or that view is not a
        // RecyclerView.
        newSelectChannelActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        NewSelectChannelActivity newSelectChannelActivity = this.target;
        if (newSelectChannelActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        newSelectChannelActivity.recyclerView = null;
    }
}
