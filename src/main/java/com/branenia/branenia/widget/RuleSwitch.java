package com.branenia.branenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.branenia.branenia.R;

public class RuleSwitch extends RelativeLayout {

    private Switch switchEnable;
    private View loadingView;


    public RuleSwitch(Context context) {
        this(context, null);
    }

    public RuleSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RuleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.rule_switch, this);
        switchEnable = findViewById(R.id.switch_enable);
        loadingView = findViewById(R.id.loading);
    }

    /**
     * A change of state here fires the listener set through setOnCheckedChangeListener, just as a
     * user toggle would.
     */
    public void setChecked(boolean enable) {
        switchEnable.setChecked(enable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The listener is attached to the inner Switch, so callbacks receive that Switch, not this
     * layout, as the button.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        switchEnable.setOnCheckedChangeListener(listener);
    }
}
