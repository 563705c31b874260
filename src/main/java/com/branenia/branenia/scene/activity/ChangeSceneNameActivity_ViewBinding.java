/*
 * Wires ChangeSceneNameActivity's views through ButterKnife. It looks up the name field, the OK
 * button and the subtitle in the given source view, sends OK clicks to onClick, and clears all of
 * them in unbind.
 */
package com.branenia.branenia.scene.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class ChangeSceneNameActivity_ViewBinding implements Unbinder {
    private ChangeSceneNameActivity target;

    private View okView;

    @UiThread
    public ChangeSceneNameActivity_ViewBinding(final ChangeSceneNameActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if its id is missing from the layout, naming the field in the
        // message.
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.bt_ok, "field 'btOk' and method 'onClick'");
        target.btOk = Utils.castView(view, R.id.bt_ok, "field 'btOk'", Button.class);
        okView = view;
        // The debouncing listener ignores repeat clicks that arrive together, so one tap posts at
        // most one rename.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The subtitle is bound after the button, yet every field is set before the constructor
        // returns.
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'subTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeSceneNameActivity target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etName = null;
        target.btOk = null;
        target.subTitle = null;

        // The listener is removed so the button no longer refers to the activity after unbinding.
        okView.setOnClickListener(null);
        okView = null;
    }
}
