/*
 * Butter Knife binding for SelectChannelActionActivity. The constructor finds recyclerView and the
 * bt_next button in the given view, stores them in the activity, and routes button clicks through
 * a debouncing listener to the activity's onClick. unbind clears those references and the
 * listener; a second unbind throws IllegalStateException because target is already null.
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

public class SelectChannelActionActivity_ViewBinding implements Unbinder {
    private SelectChannelActionActivity target;

    /**
     * Kept so unbind can still remove the click listener after the activity field has been
     * cleared.
     */
    private View saveBtn;

    @UiThread
    public SelectChannelActionActivity_ViewBinding(SelectChannelActionActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.bt_next, "field 'saveBtn' and method 'onClick'");
        target.saveBtn = Utils.castView(view, R.id.bt_next, "field 'saveBtn'", Button.class);
        saveBtn = view;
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
        SelectChannelActionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.saveBtn = null;

        saveBtn.setOnClickListener(null);
        saveBtn = null;
    }
}
