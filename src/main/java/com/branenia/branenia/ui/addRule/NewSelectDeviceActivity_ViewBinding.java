/*
 * Looks up the device list and the subtitle view in the inflated layout, assigns them into the
 * activity, and nulls both on unbind. Unbind clears the target first, so a second unbind throws
 * rather than silently repeating.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branenia.branenia.R;

public class NewSelectDeviceActivity_ViewBinding implements Unbinder {
    private NewSelectDeviceActivity target;

    @UiThread
    public NewSelectDeviceActivity_ViewBinding(NewSelectDeviceActivity newSelectDeviceActivity, View view) {
        this.target = newSelectDeviceActivity;
        // Each lookup fails if its id is missing from the layout or the view found has another
        // type.
        newSelectDeviceActivity.rvDevice = Utils.findRequiredViewAsType(view, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
        newSelectDeviceActivity.sub = Utils.findRequiredViewAsType(view, R.id.tv_sub, "field 'sub'", TextView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        NewSelectDeviceActivity newSelectDeviceActivity = this.target;
        if (newSelectDeviceActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        newSelectDeviceActivity.rvDevice = null;
        newSelectDeviceActivity.sub = null;
    }
}
