/*
 * Wires the scene schedule time screen's views into the activity and routes taps on the Next
 * button to its onClick. The button view is kept separately so that unbind can remove its click
 * listener. Unbind clears every bound field and the listener; the null target then marks the
 * binding as cleared, so a repeat unbind throws.
 */
package com.branenia.branenia.ui.addRule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branenia.branenia.R;
import com.branenia.branenia.widget.MultipleChoice;
import com.branenia.widget.WheelOffsetPicker;
import com.branenia.widget.WheelTimePicker;

public class SceneScheduleTimeActivity_ViewBinding implements Unbinder {
    private View btNextView;
    private SceneScheduleTimeActivity target;

    @UiThread
    public SceneScheduleTimeActivity_ViewBinding(final SceneScheduleTimeActivity sceneScheduleTimeActivity, View view) {
        this.target = sceneScheduleTimeActivity;
        // One lookup serves both the field and the click handler, so the error text names both if
        // the id is absent.
        View findRequiredView = Utils.findRequiredView(view, R.id.bt_next, "field 'btNext' and method 'onClick'");
        sceneScheduleTimeActivity.btNext = Utils.castView(findRequiredView, R.id.bt_next, "field 'btNext'", Button.class);
        this.btNextView = findRequiredView;
        // The debouncing listener drops further taps until the first has been handled, so a quick
        // double tap calls onClick, and so onSave, only once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view2) {
                sceneScheduleTimeActivity.onClick();
            }
        });
        sceneScheduleTimeActivity.timePicker = Utils.findRequiredViewAsType(view, R.id.wheelPicker, "field 'timePicker'", WheelTimePicker.class);
        // The offset picker must exist in the layout even though the activity hides it.
        sceneScheduleTimeActivity.offsetPicker = Utils.findRequiredViewAsType(view, R.id.offsetPicker, "field 'offsetPicker'", WheelOffsetPicker.class);
        sceneScheduleTimeActivity.dayChoice = Utils.findRequiredViewAsType(view, R.id.mc_day, "field 'dayChoice'", MultipleChoice.class);
        sceneScheduleTimeActivity.sub = Utils.findRequiredViewAsType(view, R.id.tv_sub, "field 'sub'", TextView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        SceneScheduleTimeActivity sceneScheduleTimeActivity = this.target;
        if (sceneScheduleTimeActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        sceneScheduleTimeActivity.btNext = null;
        sceneScheduleTimeActivity.timePicker = null;
        sceneScheduleTimeActivity.offsetPicker = null;
        sceneScheduleTimeActivity.dayChoice = null;
        sceneScheduleTimeActivity.sub = null;
        // Detaching the listener keeps a late tap from calling into the released activity.
        this.btNextView.setOnClickListener(null);
        this.btNextView = null;
    }
}
