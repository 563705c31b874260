/*
 * A ViewPager with a switch for touch handling. When it is off, the pager neither intercepts nor
 * handles touches, so its children still receive theirs.
 */
package com.mivira.framework.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off (setSlideable(false)); pages can
 * still be changed with setCurrentItem.
 */
public class MyViewPager extends ViewPager {

    private boolean slideable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: when off, the ViewPager's own handling is never called, so no drag can
        // start.
        return slideable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideable && super.onTouchEvent(ev);
    }
}
