/*
 * Connects SetStatusActivity to its layout. The constructor finds the subtitle TextView and the on
 * and off rows in the given root view, and routes clicks on both rows to the activity's single
 * onClick through debouncing listeners. unbind undoes all of this exactly once, and a second call
 * throws.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class SetStatusActivity_ViewBinding implements Unbinder {
    private SetStatusActivity target;

    private View onView;
    private View offView;

    @UiThread
    public SetStatusActivity_ViewBinding(SetStatusActivity target, View source) {
        this.target = target;

        // The required-view lookups throw if an id is missing from the given view. The description
        // string names the field or method in that error.
        target.sub = Utils.findRequiredViewAsType(source, R.id.tv_status_sub, "field 'sub'", TextView.class);

        // Both rows share the activity's onClick, which tells them apart by view id.
        onView = Utils.findRequiredView(source, R.id.ll_on, "method 'onClick'");
        onView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        offView = Utils.findRequiredView(source, R.id.ll_off, "method 'onClick'");
        offView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SetStatusActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what makes a repeated unbind fail the null check above.
        this.target = null;

        target.sub = null;

        // Removing the listeners stops late clicks from reaching the activity after unbinding.
        onView.setOnClickListener(null);
        onView = null;
        offView.setOnClickListener(null);
        offView = null;
    }
}
