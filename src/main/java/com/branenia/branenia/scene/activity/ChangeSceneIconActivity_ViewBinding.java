/*
 * Wires ChangeSceneIconActivity's views through ButterKnife. It looks up the recycler view and the
 * next button in the given source view, routes clicks on the button to onClick, and undoes all of
 * that in unbind.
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

public class ChangeSceneIconActivity_ViewBinding implements Unbinder {
    private ChangeSceneIconActivity target;

    private View nextView;

    @UiThread
    public ChangeSceneIconActivity_ViewBinding(final ChangeSceneIconActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, so a missing view fails
        // here rather than later.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.bt_next, "field 'next' and method 'onClick'");
        target.next = Utils.castView(view, R.id.bt_next, "field 'next'", Button.class);
        nextView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive together, which limits
        // double navigation from one tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeSceneIconActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.next = null;

        // Removing the listener lets the button stop holding a reference to the activity.
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
